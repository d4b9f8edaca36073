#!/usr/bin/env python3
"""Lays out the compile set: every .java/.kt file under src/main/java, less the files that
build/excluded/*.txt list (one file a part) (a path, a folder ending in /, or a glob, relative to src/main/java;
'#' starts a comment), less the numbered pieces of split classes (A.2.java), as symlinks in
<out>, together with the stand-ins in stubs/, which both kotlinc and javac take as their source root.
usage: src-set.py <basedir> <out>"""
import fnmatch, os, re, shutil, sys

base, out = sys.argv[1], sys.argv[2]
src = os.path.join(base, "src", "main", "java")
rules = []
exdir = os.path.join(base, "build", "excluded")
for part in sorted(os.listdir(exdir)):
    with open(os.path.join(exdir, part), encoding="utf-8") as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                rules.append(line)
numbered = re.compile(r"\.\d+\.(java|kt)$")


def excluded(rel):
    for r in rules:
        if r.endswith("/") and rel.startswith(r):
            return True
        if rel == r or fnmatch.fnmatchcase(rel, r):
            return True
    return False


shutil.rmtree(out, ignore_errors=True)
count = 0
# stubs/ holds the stand-ins for outside code and servers; they build with the app
for root, _, files in os.walk(os.path.join(base, "stubs")):
    for name in files:
        if name.endswith((".java", ".kt")):
            path = os.path.join(root, name)
            rel = os.path.relpath(path, os.path.join(base, "stubs")).replace(os.sep, "/")
            if excluded(rel):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.abspath(path), dest)
            count += 1
for root, _, files in os.walk(src):
    for name in files:
        if not name.endswith((".java", ".kt")) or numbered.search(name):
            continue
        path = os.path.join(root, name)
        rel = os.path.relpath(path, src).replace(os.sep, "/")
        if excluded(rel):
            continue
        dest = os.path.join(out, rel)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(os.path.abspath(path), dest)
        count += 1
print(f"src-set: {count} source files in the build, {len(rules)} exclude rules")
