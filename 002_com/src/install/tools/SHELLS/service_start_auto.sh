#!/bin/sh
# stand-in for the shell service_start_auto.sh of the service Tomcat: marks the service started (file tomcat.run)
touch "$(dirname "$0")/tomcat.run" && echo "$1 STARTED"
