#!/usr/bin/env bash
# Builds SKL-Weather, starts the stand-in server (stubs/server), then the MIDlet in MicroEmulator from its JAD.
# The emulator's files (photos folder, RMS) live under target/home; mail received by the stand-in in target/mail.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p target/mail target/home/.microemulator/filesystem/c/photos
java -cp target/stubs standin.Server 18080 2525 target/mail target/requests.log &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 -Djdk.net.hosts.file=stubs/hosts \
  -Duser.home="$PWD/target/home" -Dfileconn.dir.photos=file:///c/photos/ \
  -Dsun.reflect.inflationThreshold=2147483647 \
  -cp "$(cat target/classpath.txt):target/stubs" org.microemu.app.Main \
  --impl org.microemu.cldc.file.FileSystem \
  --appclasspath target/skl-weather.jar --propertiesjad target/skl-weather.jad unnamed.main
