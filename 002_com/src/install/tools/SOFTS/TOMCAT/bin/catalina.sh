#!/bin/sh
# stand-in for the catalina.sh of a Tomcat install: builds its class path as Tomcat does, and shows it
if [ -z "$CLASSPATH" ] ; then
  CLASSPATH="$CATALINA_HOME"/bin/bootstrap.jar
else
  CLASSPATH="$CLASSPATH":"$CATALINA_HOME"/bin/bootstrap.jar
fi
echo "CLASSPATH=$CLASSPATH"
