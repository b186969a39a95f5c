#!/bin/sh
# stand-in for the shell apache_stop_auto.sh of the service Apache httpd: marks the service stopped
rm -f "$(dirname "$0")/apache.run"; echo "Apache httpd stopped"
