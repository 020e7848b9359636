#!/bin/sh
# builds, puts the ICS runtime stand-in (stubs/ics) where the code looks for it, and starts the server
set -e
cd "$(dirname "$0")"
mvn -B -q compile
cp stubs/ics 'target/system\bin\ics.exe'
exec java -cp target/classes ch.infogrips.appserver.module.AppServer stubs/appserver.properties
