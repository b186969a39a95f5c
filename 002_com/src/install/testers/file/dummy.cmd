#!/bin/sh
# stand-in command run by the tester CTesterAdminsrv (launch): shows its arguments
echo "dummy command run with [$*]"
