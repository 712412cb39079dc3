#!/bin/sh
# Regenerates the placeholder levels in src/main/assets from tools/levelgen/levels.txt.
# The cipher is the game's own (src/main/java/codec/LevelCipher.java).
set -e
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
OUT=$(mktemp -d)
javac -d "$OUT" "$ROOT/tools/levelgen/LevelGen.java" "$ROOT/src/main/java/codec/LevelCipher.java"
java -Djava.awt.headless=true -cp "$OUT" LevelGen "$ROOT/tools/levelgen/levels.txt" "$ROOT/src/main/assets"
rm -rf "$OUT"
