#!/usr/bin/env python3
"""Recomputes the pom's compiler excludes: the first-commit files that don't compile yet.

Compiles every main source with an empty source path (so javac can't pull an excluded
file in), drops each file that has an error, and repeats until the rest compiles; the
included set is then closed under its references. Needs `mvn generate-sources` first
(R and the AAR classes). Usage: python3 .ci/excludes.py [--check | --dry]
--check: fails when the pom's list differs; --dry: prints the list, writes nothing.
"""
import glob, os, re, subprocess, sys, tempfile

ROOTS = ["src/main/java", "stubs/lib", "target/generated-sources/r"]
cp_file = "target/compile-cp.txt"
if not os.path.exists(cp_file) or os.path.getmtime(cp_file) < os.path.getmtime("pom.xml"):
  subprocess.run(["mvn", "-q", "-B", "-o", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                  f"-Dmdep.outputFile={cp_file}"], check=True)
cp = open(cp_file).read().strip().split(os.pathsep)
cp += sorted(glob.glob("target/aar-jars/*/classes.jar"))
files = sorted(p for r in ROOTS for p in glob.glob(f"{r}/**/*.java", recursive=True))
out = tempfile.mkdtemp()
excluded = set()
while True:
    todo = [f for f in files if f not in excluded]
    with open(f"{out}/files", "w") as fh:
        fh.write("\n".join(todo))
    r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "--release", "17",
                        "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW", "-implicit:none",
                        "-sourcepath", "", "-cp", os.pathsep.join(cp), "-d", f"{out}/classes",
                        f"@{out}/files"], capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r"^(\S+\.java):\d+: error:", r.stderr, re.M)}
    if r.returncode == 0:
        break
    if not bad:
        sys.exit(r.stderr)
    own = [b for b in bad if not b.startswith("src/main/java/")]
    if own:
        print("errors outside the first commit's sources:\n" + "\n".join(own), file=sys.stderr)
    excluded |= bad
lines = [f"<exclude>{os.path.relpath(f, 'src/main/java')}</exclude>" for f in sorted(excluded)
         if f.startswith("src/main/java/")]
pom = open("pom.xml").read()
new = re.sub(r"(<!-- EXCLUDES-START -->\n).*?(<!-- EXCLUDES-END -->)",
             lambda m: m.group(1) + "".join(l + "\n" for l in lines) + m.group(2), pom, flags=re.S)
if "--dry" in sys.argv:
    sys.exit(print("\n".join(lines)))
if "--check" in sys.argv:
    sys.exit(0 if new == pom else "the pom's exclude list is not the computed one")
open("pom.xml", "w").write(new)
print(f"{len(lines)} excluded, {len(files) - len(excluded)} compile")
