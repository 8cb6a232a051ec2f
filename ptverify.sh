#!/usr/bin/env bash
# Checks a configuration: ptverify.sh configfolder contextname (runs ConfigVerify on the built classpath).
here=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$here/002_server/target/classes:$(cat "$here/002_server/target/classpath.txt")" \
	com.lansadex.server.impl.test.ConfigVerify "$@"
