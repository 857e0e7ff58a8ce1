#!/usr/bin/env bash
# Starts Apache Felix with iPOJO, the Gogo shell and the bundle that mvn verify built.
set -e
cd "$(dirname "$0")"
get() { mvn -q dependency:copy -Dartifact="org.apache.felix:$1" -DoutputDirectory="target/felix/$2"; }
get org.apache.felix.main:7.0.5 lib
for bundle in org.apache.felix.ipojo:1.12.1 org.apache.felix.gogo.runtime:1.1.6 \
        org.apache.felix.gogo.shell:1.1.4 org.apache.felix.gogo.command:1.1.2; do
    get "$bundle" bundle
done
cp target/deployme-*.jar target/felix/bundle/
mvn -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/felix/jaxb.classpath
exec java -cp "target/felix/lib/org.apache.felix.main-7.0.5.jar:$(cat target/felix/jaxb.classpath)" \
    -Dfelix.auto.deploy.dir=target/felix/bundle -Dfelix.auto.deploy.action=install,start \
    -Dorg.osgi.framework.storage=target/felix/cache -Dorg.osgi.framework.storage.clean=onFirstInit \
    -Dorg.osgi.framework.system.packages.extra='javax.xml.bind;javax.xml.bind.annotation;version=2.3.3' \
    org.apache.felix.main.Main
