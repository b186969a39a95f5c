#!/bin/sh
# stand-in for the shell service_uninstall.sh of the service Tomcat: uninstalls nothing, says it did
echo "Tomcat service [$1] uninstalled"
