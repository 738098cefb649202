#!/usr/bin/env bash
# Builds the MIDlet, starts the server stand-in (stubs/server) and the MIDlet in MicroEmulator's window.
# The phone's file system, record stores, camera image and PIM folder live under phone/ (made on first start).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PHONE="$PWD/phone"
FS="$PHONE/.microemulator/filesystem"
mkdir -p "$FS/c/photos" "$FS/c/tones" "$FS/c/videos" "$FS/e" "$PHONE/pim/contacts" "$PHONE/pim/events" "$PHONE/pim/todos"
[ -f "$PHONE/camera.png" ] || cp src/main/resources/splash.png "$PHONE/camera.png"
# The stand-in outlives the window, so the next start finds the same accounts and files.
if ! (exec 3<>/dev/tcp/localhost/18080) 2>/dev/null; then
  nohup java -cp "$CP" server.StandInServer 18080 > "$PHONE/server.log" 2>&1 &
  sleep 1
fi
java -Duser.home="$PHONE" \
  -Dfileconn.dir.photos=file:///c/photos/ -Dfileconn.dir.tones=file:///c/tones/ \
  -Dfileconn.dir.videos=file:///c/videos/ -Dfileconn.dir.memorycard=file:///e/ \
  -Dsupports.video.capture=true -Dvideo.snapshot.encodings="encoding=png encoding=jpeg" \
  -Dcamera.image="$PHONE/camera.png" -Dpim.dir="$PHONE/pim" \
  -cp "$CP" org.microemu.app.Main --quit --impl org.microemu.cldc.file.FileSystem --resizableDevice 240 320 \
  com.galreza.midlet.Osm
