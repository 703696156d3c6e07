#!/usr/bin/env bash
# Prepara una carpeta de distribución de prueba: el lanzador, la jre/ sustituta y un
# sbot-demo.jar hecho con el sustituto SbotDemo.java. Necesita target/classes (mvn compile).
set -e
dist=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$dist"
cp -r "$root/stubs/jre" "$dist/"
jar --create --file "$dist/JarLauncher.jar" --main-class JarLauncher -C "$root/target/classes" .
classes=$(mktemp -d)
javac -d "$classes" "$root/stubs/SbotDemo.java"
jar --create --file "$dist/sbot-demo.jar" --main-class SbotDemo -C "$classes" .
rm -r "$classes"
