#!/usr/bin/env bash
# Builds the MIDlet, starts the quiz and banner stand-in on 127.0.0.1 and opens the MIDlet from
# its JAR with the JAD's properties in MicroEmulator's window (under Xvfb when there is no display). The emulator reaches
# the stand-in as its HTTP proxy, and finds the SMS stand-in ahead of its own sms connection.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8642}
SMS_NUMBER=${SMS_NUMBER:-+966501234567}
B=${BUILD_DIR:-$PWD/target}
mvn -q -B package -DskipTests -DbuildDir="$B"
mvn -q -B dependency:build-classpath -DbuildDir="$B" -Dmdep.outputFile="$B/cp.txt" -Dmdep.includeScope=test
CP="$B/test-classes:$(cat "$B/cp.txt")"
java -cp "$CP" milavel.stub.QuizServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
RUN=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dmilavel.sms.number="$SMS_NUMBER"
     -Dmicroedition.locale=ar-SA -cp "$CP" org.microemu.app.Main
     --appclasspath "$B/milavel-1.0.0.jar" milavel.view.Milavel --propertiesjad "$B/milavel.jad")
if [ -n "${DISPLAY:-}" ]; then "${RUN[@]}"; else xvfb-run -a "${RUN[@]}"; fi
