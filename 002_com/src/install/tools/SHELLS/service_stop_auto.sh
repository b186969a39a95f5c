#!/bin/sh
# stand-in for the shell service_stop_auto.sh of the service Tomcat: marks the service stopped
rm -f "$(dirname "$0")/tomcat.run"; echo "$2 [$1] STOPPED"
