/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.schema;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.kernelpanic.dbmonster.generator.DataGenerator;
import pl.kernelpanic.dbmonster.generator.KeyGenerator;

/**
 * Reads and writes a schema as XML:
 * <pre>
 * &lt;schema&gt;
 *   &lt;table name="CHILD" rows="100"&gt;
 *     &lt;key&gt;&lt;generator type="pl.kernelpanic.dbmonster.generator.MaxKeyGenerator"&gt;
 *       &lt;property name="columnName" value="ID"/&gt;&lt;/generator&gt;&lt;/key&gt;
 *     &lt;column name="NOTE"&gt;&lt;generator type="..."&gt;...&lt;/generator&gt;&lt;/column&gt;
 *   &lt;/table&gt;
 * &lt;/schema&gt;
 * </pre>
 * A generator's properties are its fields of primitive or String type that are neither static nor
 * transient, in its class and superclasses.
 */
public class SchemaUtil {

    public static Schema loadSchema(String fileName, Log logger) throws Exception {
        logger.info("Loading schema " + fileName);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
        Schema schema = new Schema();
        NodeList tables = doc.getDocumentElement().getElementsByTagName("table");
        for (int i = 0; i < tables.getLength(); i++) {
            Element tableElement = (Element) tables.item(i);
            Table table = new Table();
            table.setName(tableElement.getAttribute("name"));
            if (tableElement.hasAttribute("rows")) {
                table.setRows(Integer.parseInt(tableElement.getAttribute("rows")));
            }
            for (Node node = tableElement.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    Element generator = (Element) element.getElementsByTagName("generator").item(0);
                    if (element.getTagName().equals("key")) {
                        Key key = new Key();
                        key.setGenerator((KeyGenerator) readGenerator(generator));
                        table.setKey(key);
                    } else if (element.getTagName().equals("column")) {
                        Column column = new Column();
                        column.setName(element.getAttribute("name"));
                        column.setGenerator((DataGenerator) readGenerator(generator));
                        table.addColumn(column);
                    }
                }
            }
            schema.addTable(table);
        }
        return schema;
    }

    /**
     * Writes the schema to the writer, then closes it.
     */
    public static void serializeSchema(PrintWriter writer, Schema schema) throws Exception {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("schema");
            doc.appendChild(root);
            for (Iterator iter = schema.getTables().iterator(); iter.hasNext();) {
                Table table = (Table) iter.next();
                Element tableElement = doc.createElement("table");
                tableElement.setAttribute("name", table.getName());
                if (table.getRows() >= 0) {
                    tableElement.setAttribute("rows", Integer.toString(table.getRows()));
                }
                root.appendChild(tableElement);
                if (table.getKey() != null) {
                    Element key = doc.createElement("key");
                    key.appendChild(writeGenerator(doc, table.getKey().getGenerator()));
                    tableElement.appendChild(key);
                }
                for (Iterator columns = table.getColumns().iterator(); columns.hasNext();) {
                    Column column = (Column) columns.next();
                    Element columnElement = doc.createElement("column");
                    columnElement.setAttribute("name", column.getName());
                    columnElement.appendChild(writeGenerator(doc, column.getGenerator()));
                    tableElement.appendChild(columnElement);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
        } finally {
            writer.close();
        }
    }

    private static Element writeGenerator(Document doc, Object generator) throws Exception {
        Element element = doc.createElement("generator");
        element.setAttribute("type", generator.getClass().getName());
        for (Iterator iter = properties(generator.getClass()).iterator(); iter.hasNext();) {
            Field field = (Field) iter.next();
            Object value = field.get(generator);
            if (value != null) {
                Element property = doc.createElement("property");
                property.setAttribute("name", field.getName());
                property.setAttribute("value", value.toString());
                element.appendChild(property);
            }
        }
        return element;
    }

    /**
     * A new generator of the element's type with the element's properties. A type without a
     * constructor of no arguments is made through its first one with default arguments; its
     * properties then set what those arguments chose.
     */
    private static Object readGenerator(Element element) throws Exception {
        Class type = Class.forName(element.getAttribute("type"));
        Constructor constructor = type.getDeclaredConstructors()[0];
        try {
            constructor = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            // made with default arguments
        }
        Class[] paramTypes = constructor.getParameterTypes();
        Object[] args = new Object[paramTypes.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = paramTypes[i].isPrimitive() ? Array.get(Array.newInstance(paramTypes[i], 1), 0) : null;
        }
        constructor.setAccessible(true);
        Object generator = constructor.newInstance(args);

        List fields = properties(type);
        NodeList properties = element.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            for (Iterator iter = fields.iterator(); iter.hasNext();) {
                Field field = (Field) iter.next();
                if (field.getName().equals(property.getAttribute("name"))) {
                    field.set(generator, valueOf(field.getType(), property.getAttribute("value")));
                    break;
                }
            }
        }
        return generator;
    }

    private static Object valueOf(Class type, String text) throws Exception {
        if (type == String.class) {
            return text;
        }
        Class wrapper = Array.get(Array.newInstance(type, 1), 0).getClass();
        return wrapper.getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { text });
    }

    private static List properties(Class type) {
        List fields = new ArrayList();
        for (Class c = type; c != Object.class; c = c.getSuperclass()) {
            Field[] declared = c.getDeclaredFields();
            for (int i = 0; i < declared.length; i++) {
                int modifiers = declared[i].getModifiers();
                Class fieldType = declared[i].getType();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && (fieldType == String.class || (fieldType.isPrimitive() && fieldType != char.class))) {
                    declared[i].setAccessible(true);
                    fields.add(declared[i]);
                }
            }
        }
        return fields;
    }
}
