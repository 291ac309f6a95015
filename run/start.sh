#!/bin/bash
# Starts the stand-in server on port 7070 with the pages of stubs/server/files, then the game in
# MicroEmulator in a window (under Xvfb where there is no screen). The record store is kept in
# files under ~/.microemulator, so stored files survive a restart.
set -e
cd "$(dirname "$0")/.."
mvn -q -B process-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" server.StandInServer 7070 stubs/server/files &
SERVER=$!
trap 'kill $SERVER' EXIT
if [ -z "$DISPLAY" ]; then
    command -v Xvfb >/dev/null || { apt-get update && apt-get install -y xvfb; }
    Xvfb :99 -screen 0 800x600x24 & XVFB=$!
    trap 'kill $SERVER $XVFB' EXIT
    export DISPLAY=:99
    sleep 1
fi
java -cp "$CP" org.microemu.app.Main --rms file galvafen.midlet.XYMIDlet --propertiesjad run/galvafen.jad
