#!/usr/bin/env bash
# Builds the plug-in and starts an Eclipse IDE workbench with it installed, under Xvfb when no
# DISPLAY is set. The bundles come from Maven Central through the pom's "eclipse" profile (kept in
# the local Maven repository); workspace and configuration go to eclipse-run/ (git-ignored).
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
mvn -B -q -Peclipse -DskipTests package

top=$PWD; run=$top/eclipse-run; plugins=$top/target/eclipse/plugins
mkdir -p "$run/configuration" "$run/wrapped"
bundles=("$top"/target/com.m7.nitrox-*.jar)
for jar in "$plugins"/*.jar; do
    name=$(basename "$jar" .jar)
    case $name in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|*macosx*|animal-sniffer-*) continue;; esac
    if unzip -p "$jar" META-INF/MANIFEST.MF | grep '^Bundle-SymbolicName' >/dev/null; then
        bundles+=("$jar")
    else
        # a plain jar (batik, xml-apis-ext, xmlgraphics-commons): wrapped as a bundle with bnd
        artifact=${name%-*}; bsn=${artifact/#batik-/org.apache.batik.}
        out=$run/wrapped/$name.jar
        [ -f "$out" ] || "$JAVA_HOME/bin/java" -jar "$top"/target/eclipse/tools/biz.aQute.bnd-*.jar \
            wrap -b "$bsn" -v "${name##*-}" -o "$out" "$jar" >/dev/null 2>&1
        bundles+=("$out")
    fi
done

list=""
for b in "${bundles[@]}"; do
    case $(basename "$b") in
        org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.*) level=@2:start;;
        org.eclipse.core.runtime-*) level=@start;;
        *) level="";;
    esac
    list+="${list:+,}reference\\:file\\:$b${level/:/\\:}"
done
cat > "$run/configuration/config.ini" <<EOF
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
org.osgi.framework.bootdelegation=sun.awt.*
EOF

# started through the Equinox launcher, which stops the framework and ends the process when the
# workbench closes (File > Exit); the framework's own main leaves it running
framework=$(ls "$plugins"/org.eclipse.osgi-*.jar)
cmd=("$JAVA_HOME/bin/java" -Dosgi.configuration.area="$run/configuration" -Dosgi.install.area="$run"
     -Dosgi.instance.area="$run/workspace" -Dosgi.framework="file:$framework"
     -jar "$plugins"/org.eclipse.equinox.launcher-*.jar -consoleLog -clean)
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}"
fi
exec "${cmd[@]}"
