#!/bin/sh
# stand-in for the shell service_state.sh of the service Tomcat: tells the state marked
if [ -f "$(dirname "$0")/tomcat.run" ]; then echo "APACHE_TOMCAT STARTED"; else echo "APACHE_TOMCAT STOPPED"; fi
