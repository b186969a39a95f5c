#!/bin/sh
# stand-in for the shell apache_state.sh of the service Apache httpd: tells the state marked
if [ -f "$(dirname "$0")/apache.run" ]; then echo "APACHE_HTTPD STARTED"; else echo "APACHE_HTTPD STOPPED"; fi
