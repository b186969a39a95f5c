#!/bin/sh
# stand-in for the shell apache_install.sh of the service Apache httpd: installs nothing, says it did
echo "Installing Apache httpd service [$1]"; echo "Apache httpd successfully installed"
