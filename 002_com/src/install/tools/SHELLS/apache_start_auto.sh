#!/bin/sh
# stand-in for the shell apache_start_auto.sh of the service Apache httpd: marks the service started (file apache.run)
touch "$(dirname "$0")/apache.run" && echo "Apache httpd started"
