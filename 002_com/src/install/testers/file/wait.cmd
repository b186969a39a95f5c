#!/bin/sh
# stand-in command run by the tester CTesterAdminsrv (launchWait): waits $1 millis, then writes the time in the folder $2
sleep $(($1 / 1000))
date > "$2/wait.done" && echo "waited $1 ms"
