#!/usr/bin/env bash
# Launches the real Apache Kafka broker from Maven Central for running the examples here; it is not a stand-in.
# Listens on 127.0.0.1:9092 with a fresh, empty log dir each start; stop it with Ctrl-C.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java="java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp $(cat target/classpath.txt)"
rm -rf target/kraft-logs
$java kafka.tools.StorageTool format -t "$($java kafka.tools.StorageTool random-uuid)" -c server.properties
exec $java -Dorg.slf4j.simpleLogger.log.kafka.server.KafkaRaftServer=info kafka.Kafka server.properties
