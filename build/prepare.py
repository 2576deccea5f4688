#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources).

1. Copies the Kotlin and Java sources to target/build-src; the committed R files stay out (aapt writes R).
2. Unpacks each AAR that Maven copied to target/aars/{main,test}, mends the res/ lines that
   Debian's aapt 1 can't read, and unpacks its classes into target/classes (test: target/test-classes).
3. Writes res-public/values/public.xml beside the R folder: the ids that the committed R files give, for every
   resource that exists, plus an id item for each @+id of the layouts.
4. Runs aapt: R for the app, this library and each AAR package; the resource package target/app.ap_.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
SRC = os.path.join(ROOT, "src/main/java")
RES = os.path.join(ROOT, "src/main/res")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_FILES = [os.path.join(SRC, p) for p in (
    "com/melnorex/shehryarkhan/hwkommunallibrary/R.java",
    "com/melnorex/shehryarkhan/hwkommunallibrary/R.2.java",
    "com/melnorex/shehryarkhan/hwkommunallibrary/R.3.java",
    "com/melnorex/shehryarkhan/hwkommunallibrary/R.4.java",
    "de/melnorex/bretzfeld/R.java",
    "me/relex/photodraweeview/R.java")]


def copy_sources(out=os.path.join(T, "build-src")):
    shutil.rmtree(out, ignore_errors=True)
    for dirpath, _, files in os.walk(SRC):
        for f in files:
            if f.endswith((".kt", ".java")) and os.path.join(dirpath, f) not in R_FILES:
                dst = os.path.join(out, os.path.relpath(os.path.join(dirpath, f), SRC))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(os.path.join(dirpath, f), dst)


def fix_res(res):
    for path in glob.glob(os.path.join(res, "*")):
        if re.search(r"-v3[0-9]$", path):
            shutil.rmtree(path)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
        new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        new = re.sub(r'<attr format="[^"]+" (name="android:[^"]+")', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]+") format="[^"]+"', r"\1", new)
        if "/layout" in path:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def unpack_aars(scope, classes):
    base = os.path.join(T, "aars", scope)
    packages, resdirs = [], []
    for aar in sorted(glob.glob(os.path.join(base, "*", "*.aar"))):
        dst = os.path.join(T, "aar-unpacked", scope, os.path.basename(os.path.dirname(aar)))
        stamp = os.path.join(dst, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(dst, ignore_errors=True)
            zipfile.ZipFile(aar).extractall(dst)
            if os.path.isdir(os.path.join(dst, "res")):
                fix_res(os.path.join(dst, "res"))
            open(stamp, "w").close()
        mark = os.path.join(classes, ".aar-" + os.path.basename(dst))
        for jar in [os.path.join(dst, "classes.jar")] + glob.glob(os.path.join(dst, "libs", "*.jar")):
            if os.path.exists(jar) and not os.path.exists(mark):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if (n.endswith(".class") and not n.startswith("META-INF/")) or n.endswith(".kotlin_module"):
                            z.extract(n, classes)
        os.makedirs(classes, exist_ok=True)
        open(mark, "w").close()
        rtxt = os.path.join(dst, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            m = re.search(r'package="([^"]+)"', open(os.path.join(dst, "AndroidManifest.xml")).read())
            packages.append(m.group(1))
        if os.path.isdir(os.path.join(dst, "res")) and os.listdir(os.path.join(dst, "res")):
            resdirs.append(os.path.join(dst, "res"))
    return packages, resdirs


def existing_resources(resdirs):
    have = set()
    for res in resdirs:
        for d in glob.glob(os.path.join(res, "*")):
            kind = os.path.basename(d).split("-")[0]
            for f in glob.glob(os.path.join(d, "*")):
                name = os.path.basename(f).split(".")[0]
                if kind != "values":
                    have.add((kind, name))
                text = open(f, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
                if kind == "values":
                    for tag, name in re.findall(r'<(string|color|dimen|bool|integer|style|array|string-array|integer-array|plurals|attr|declare-styleable)\s+name="([^"]+)"', text):
                        t = {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(tag, tag)
                        have.add((t, name.replace(".", "_")))
                    for t, name in re.findall(r'<item[^>]*type="([^"]+)"[^>]*name="([^"]+)"', text) + \
                            [(b, a) for a, b in re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="([^"]+)"', text)]:
                        have.add((t, name))
                for name in re.findall(r'@\+id/([A-Za-z0-9_]+)', text):
                    have.add(("id", name))
    return have


def write_public(own_ids, base):
    have = existing_resources([RES])
    entries = {}
    for path in R_FILES:
        kind = None
        for line in open(path, encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"public static int (\w+) = (\d+);", line)
            if m and kind and kind != "styleable" and (kind, m.group(1)) in have:
                entries[(kind, m.group(1))] = int(m.group(2))
    out = os.path.join(base, "res-public", "values")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "public.xml"), "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(own_ids):
            f.write(f'    <item type="id" name="{name}"/>\n')
        for (kind, name), value in sorted(entries.items()):
            f.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
        f.write("</resources>\n")
    return os.path.dirname(out)


def layout_ids():
    ids = set()
    for f in glob.glob(os.path.join(RES, "*", "*.xml")):
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_]+)', open(f, encoding="utf-8").read()))
    defined = existing_resources([RES]) - {("id", i) for i in ids}
    return {i for i in ids if ("id", i) not in defined}


def aapt(packages, resdirs, gen=os.path.join(T, "generated-sources", "aapt"), apk=os.path.join(T, "app.ap_")):
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    public = write_public(layout_ids(), os.path.dirname(gen))
    extra = ["com.melnorex.shehryarkhan.hwkommunallibrary", "me.relex.photodraweeview"] + packages
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", RES, "-S", public]
    for r in resdirs:
        cmd += ["-S", r]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(dict.fromkeys(extra)),
            "-F", apk]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)


def test_config():
    out = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={os.path.join(T, 'app.ap_')}\n")
        f.write(f"android_merged_manifest={MANIFEST}\n")
        f.write("android_custom_package=de.melnorex.bretzfeld\n")


if __name__ == "__main__":
    copy_sources()
    packages, resdirs = unpack_aars("main", os.path.join(T, "classes"))
    unpack_aars("test", os.path.join(T, "test-classes"))
    aapt(packages, resdirs)
    test_config()
