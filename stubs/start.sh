#!/usr/bin/env bash
# Starts the stand-ins of this folder in the background on the ports that InitParam.properties names:
# oc_manager.py (OC manager REST server) and log_service.py (SOAP log service); their output goes to *.out here.
cd "$(dirname "$0")"
for stub in oc_manager log_service; do
	pkill -f "python3 $stub.py" || true
	nohup python3 "$stub.py" > "$stub.out" 2>&1 &
done
sleep 1
