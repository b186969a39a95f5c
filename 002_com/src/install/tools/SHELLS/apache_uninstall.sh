#!/bin/sh
# stand-in for the shell apache_uninstall.sh of the service Apache httpd: uninstalls nothing, says it did
echo "Apache httpd service [$1] uninstalled"
