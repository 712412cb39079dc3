#!/usr/bin/env python3
"""Writes the play screen's placeholder sounds (short sine-tone WAV files) into res/raw.

usage: python3 tools/soundgen/make_sounds.py [res/raw directory]
Each sound is a list of (frequency Hz, duration s) notes with a short fade in and out.
"""
import math
import os
import struct
import sys
import wave

RATE = 22050

# name in res/raw -> notes
SOUNDS = {
    "sound_tap": [(1000, 0.04)],                                   # a tap that finds nothing
    "sound_item_found": [(880, 0.07), (1320, 0.11)],               # a difference found
    "sound_win": [(523, 0.12), (659, 0.12), (784, 0.12), (1047, 0.3)],  # level complete
    "sound_hint": [(660, 0.12), (495, 0.18)],                      # a hint shown
}


def note(freq, seconds, volume=0.5):
    count = int(RATE * seconds)
    fade = max(1, min(count // 4, int(RATE * 0.01)))
    samples = []
    for i in range(count):
        envelope = min(1.0, i / fade, (count - 1 - i) / fade)
        samples.append(volume * envelope * math.sin(2 * math.pi * freq * i / RATE))
    return samples


def write(path, notes):
    samples = []
    for freq, seconds in notes:
        samples.extend(note(freq, seconds))
    with wave.open(path, "wb") as out:
        out.setnchannels(1)
        out.setsampwidth(2)
        out.setframerate(RATE)
        out.writeframes(b"".join(struct.pack("<h", int(s * 32767)) for s in samples))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "..", "..", "src", "main", "res", "raw")
    os.makedirs(target, exist_ok=True)
    for name, notes in SOUNDS.items():
        path = os.path.join(target, name + ".wav")
        write(path, notes)
        print(path, os.path.getsize(path))


if __name__ == "__main__":
    main()
