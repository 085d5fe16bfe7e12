#!/usr/bin/env python3
"""Part of the build (Maven runs it in generate-sources).

Takes each AAR's classes.jar (and libs/*.jar) into target/classes (and target/aar-classes.jar for
Kotlin), copies its res for Debian's
aapt (Android 10's aapt1: `<id>` tags become `<item type="id">`, and an attr named twice in one
declare-styleable is named once), then has aapt make R.java for the manifest's package, for every
other R package that the sources name and for each AAR's package, and the resource APK that
Robolectric loads in its default (binary) mode. In layouts an id named before its `@+id` gets
the `+` (aapt1 wants it), and an android: attr redeclared with a format loses the format.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
target = os.path.join(root, "target")
fw = "/usr/share/android-framework-res/framework-res.apk"
if not os.path.isfile(fw):
    sys.exit(f"missing {fw}: apt-get install aapt android-framework-res")

classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)


def fix_values(text):
    text = re.sub(r"<id(\s)", r'<item type="id"\1', text)
    text = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:)', r"\1\2", text)

    def dedupe(m):
        seen = set()

        def one(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ""
            seen.add(name)
            return a.group(0)

        return re.sub(r'<attr\s+name="[^"]+"[^>]*?(/>|>.*?</attr>)', one, m.group(0), flags=re.S)

    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


res_dirs, packages, jars = [], set(), []
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, "aar", name)
    done = os.path.join(out, ".done")
    if not os.path.exists(done) or os.path.getmtime(aar) > os.path.getmtime(done):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if n.endswith("/") or n in ("META-INF/MANIFEST.MF", "module-info.class"):
                            continue
                        z.extract(n, classes)
        for f in glob.glob(os.path.join(out, "res", "*", "*.xml")):
            with open(f, encoding="utf-8") as fh:
                text = fh.read()
            values = os.path.basename(os.path.dirname(f)).startswith("values")
            fixed = fix_values(text) if values else text.replace('"@id/', '"@+id/')
            if fixed != text:
                with open(f, "w", encoding="utf-8") as fh:
                    fh.write(fixed)
        open(done, "w").close()
    jars += [j for j in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
             if os.path.isfile(j)]
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as fh:
        m = re.search(r'package="([^"]+)"', fh.read())
    if m:
        packages.add(m.group(1))

# The same classes in one jar, first on Kotlin's class path: Kotlin misreads nested classes that
# lie in its own output folder (supertypes such as ActivityCompat.OnRequestPermissionsResultCallback).
aar_jar = os.path.join(target, "aar-classes.jar")
if not os.path.exists(aar_jar) or any(os.path.getmtime(j) > os.path.getmtime(aar_jar) for j in jars):
    seen = set()
    with zipfile.ZipFile(aar_jar + ".tmp", "w") as out_jar:
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith("/") or n in seen or n in ("META-INF/MANIFEST.MF", "module-info.class"):
                        continue
                    seen.add(n)
                    out_jar.writestr(n, z.read(n))
    os.replace(aar_jar + ".tmp", aar_jar)

with open("src/main/AndroidManifest.xml", encoding="utf-8") as fh:
    app_pkg = re.search(r'package="([^"]+)"', fh.read()).group(1)
# every R package that the sources name: `import x.y.R` or `x.y.R.type.name`
for d in ("src/main/java", "stubs"):
    for dirpath, _, files in os.walk(d):
        for f in files:
            if f.endswith((".kt", ".java")):
                with open(os.path.join(dirpath, f), encoding="utf-8", errors="replace") as fh:
                    text = fh.read()
                    for p in re.findall(r"\b((?:com|app|tap|xmx)(?:\.[a-z_][a-z0-9_]*)+)\.R\b", text):
                        packages.add(p)
                    own = re.search(r"^package\s+([\w.]+)", text, re.M)
                    if own and re.search(r"(?<![\w.])R\.[a-z]+\.", text) and not re.search(r"^import\s+[\w.]+\.R\b", text, re.M):
                        packages.add(own.group(1).rstrip(";"))
packages.discard(app_pkg)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for r in res_dirs:
    cmd += ["-S", r]
if os.path.isdir("src/main/assets"):
    cmd += ["-A", "src/main/assets"]
cmd += ["-I", fw, "-J", gen, "--extra-packages", ":".join(sorted(packages)),
        "-F", os.path.join(target, "app.ap_")]
if subprocess.run(cmd).returncode != 0:
    sys.exit("aapt failed")

cfg = os.path.join(classes, "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as fh:
    fh.write(f"android_merged_manifest={root}/src/main/AndroidManifest.xml\n"
             f"android_merged_assets={root}/src/main/assets\n"
             f"android_resource_apk={target}/app.ap_\n"
             f"android_custom_package={app_pkg}\n")
