#!/usr/bin/env python3
"""The launching process's part, in short: starts the gateway (com.ibm.storage.hsg.ess.ESSNIGateway),
reads the port it announces as START<port>, and calls ESSNIEntryPoint over py4j's text protocol
on the sample storage system of stubs/ds8k-data (127.0.0.2, user admin, password passw0rd):
connect, list the storage systems, list the volumes, create a volume. It prints what comes back.

    python3 examples/gateway_client.py [classpath]

Run it from anywhere after `mvn compile`; without a class path it takes target/classes and the
dependency class path that Maven gives.
"""
import os
import socket
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))


def classpath():
    if len(sys.argv) > 1:
        return sys.argv[1]
    out = os.path.join(ROOT, "target", "dependency-classpath.txt")
    maven = subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + out],
                           cwd=ROOT, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if maven.returncode != 0:
        sys.exit(maven.stdout + "\nno dependency class path from Maven; give the class path as argument")
    with open(out) as f:
        return os.path.join(ROOT, "target", "classes") + os.pathsep + f.read().strip()


class Gateway:
    """A py4j connection: each command is a few lines ending in 'e'; each answer one line."""

    def __init__(self, port):
        self.sock = socket.create_connection(("127.0.0.1", port))
        self.reader = self.sock.makefile("r", encoding="utf-8", newline="\n")

    @staticmethod
    def arg(value):
        if value is None:
            return "n"
        if isinstance(value, Ref):
            return "r" + value.id
        if isinstance(value, bool):
            return "b" + ("true" if value else "false")
        if isinstance(value, Long):
            return "L" + str(int(value))
        if isinstance(value, int):
            return "i" + str(value)
        return "s" + str(value).replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")

    def send(self, lines):
        self.sock.sendall(("\n".join(lines) + "\ne\n").encode("utf-8"))
        answer = self.reader.readline().rstrip("\n")
        if not answer.startswith("!y"):
            raise RuntimeError("gateway error: " + answer)
        kind, value = answer[2:3], answer[3:]
        if kind in "rlthag":  # an object: a reference, list, array, set, map or iterator
            return Ref(self, value)
        if kind == "s":
            return value.replace("\\n", "\n").replace("\\r", "\r").replace("\\\\", "\\")
        if kind in "iL":
            return int(value)
        if kind == "b":
            return value == "true"
        return None  # null or void

    def call(self, target, method, *args):
        return self.send(["c", target, method] + [self.arg(a) for a in args])

    def new(self, java_class, *args):
        return self.send(["i", java_class] + [self.arg(a) for a in args])


class Long(int):
    """An int sent as a Java long."""


class Ref:
    """A Java object held by the gateway; attribute access calls its methods."""

    def __init__(self, gateway, object_id):
        self.gateway, self.id = gateway, object_id

    def __getattr__(self, method):
        return lambda *args: self.gateway.call(self.id, method, *args)

    def items(self):
        return [self.get(i) for i in range(self.size())]

    def __str__(self):
        return self.toString()


def main():
    java = subprocess.Popen(
        ["java", "-cp", classpath(), "-Dsra.ds8k.data=stubs/ds8k-data",
         "com.ibm.storage.hsg.ess.ESSNIGateway"],
        cwd=ROOT, stdout=subprocess.PIPE, text=True)
    try:
        line = java.stdout.readline().strip()
        print("gateway:", line)
        if not line.startswith("START"):
            raise RuntimeError("the gateway did not start")
        gateway = Gateway(int(line[len("START"):]))
        entry = Ref(gateway, "t")  # the entry point, ESSNIEntryPoint

        services = entry.getServices("127.0.0.2", "", "admin", "passw0rd")
        connected = entry.connectNIService(services, "admin", "passw0rd")
        print("connect: successful=%s error code=%d" % (connected.isSuccessful(), connected.getErrorCode()))
        if not connected.isSuccessful():
            return 1

        ess = entry.getESSs(services).getData().get(0)
        print("storage image:", ess)

        print("volumes:")
        for volume in entry.getVolumes(services, ess).getData().items():
            print("  ", volume)

        names = gateway.new("java.util.ArrayList")
        names.add("example01")
        pool = entry.getExtentPool(services, ess, 0).getData()
        created = entry.createFB512Volumes(services, ess, names, pool, Long(20971520), 1, "STD")
        if not created.isSuccessful():
            print("create failed:", created.getException(), created.getErrorCode())
            return 1
        for result in created.getData().items():
            print("created:", result.getVolumeName(), result.getVolumeID(), result.getMessage())
            hex_id = entry.getVolIDHexString(result.getVolumeID())
            print("  ", entry.getVolume(services, ess, hex_id).getData())
        services.disconnect()
        return 0
    finally:
        java.terminate()
        java.wait()


if __name__ == "__main__":
    sys.exit(main())
