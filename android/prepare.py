#!/usr/bin/env python3
"""Android steps of the build that Maven has no plugin for.

  prepare.py unpack   after `mvn -f android/pom.xml package`: unpacks every AAR in build/aar/files into
                      build/aar/<name>/ and joins their classes into build/aar/aar-classes.jar (the
                      class path of the main build) and androidx.test:monitor into build/aar/test-classes.jar
  prepare.py link     links src/main/AndroidManifest.xml and src/main/res with the AARs' res through
                      Debian's aapt: R.java for the project's and every AAR's package, compiled into
                      build/r.jar, the resource apk and the test_config.properties that Robolectric reads
"""
import os, re, shutil, subprocess, sys, zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
AAR = os.path.join(TOP, "build", "aar")
MANIFEST = os.path.join(TOP, "src", "main", "AndroidManifest.xml")
OWN_PACKAGES = ["com.allalin.articlelibrary", "com.allalin.pageslibrary", "com.allalin.pdflibrary"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack():
    files = os.path.join(AAR, "files")
    merged, seen = {}, set()
    test = {}
    for name in sorted(os.listdir(files)):
        if not name.endswith(".aar"):
            continue
        out = os.path.join(AAR, name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(files, name)) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        target = test if name.startswith("monitor-") else merged
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith("/") or entry in seen or entry == "META-INF/MANIFEST.MF":
                        continue
                    seen.add(entry)
                    target[entry] = z.read(entry)
        values = os.path.join(out, "res")
        for root, _, names in os.walk(values):
            for n in names:
                if n.endswith(".xml") and os.path.basename(root).startswith("values"):
                    path = os.path.join(root, n)
                    text = open(path, encoding="utf-8").read()
                    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    if fixed != text:
                        open(path, "w", encoding="utf-8").write(fixed)
    for jar, entries in (("aar-classes.jar", merged), ("test-classes.jar", test)):
        with zipfile.ZipFile(os.path.join(AAR, jar), "w", zipfile.ZIP_DEFLATED) as z:
            for entry, data in entries.items():
                z.writestr(entry, data)


def aar_packages():
    result = []
    for name in sorted(os.listdir(AAR)):
        res = os.path.join(AAR, name, "res")
        manifest = os.path.join(AAR, name, "AndroidManifest.xml")
        if os.path.isdir(res) and os.listdir(res) and os.path.exists(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
            result.append((res, package))
    return result


def link():
    gen = os.path.join(TOP, "build", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TOP, "build", "resources.ap_")
    aars = aar_packages()
    app_package = re.search(r'package="([^"]+)"', open(MANIFEST, encoding="utf-8").read()).group(1)
    extra = OWN_PACKAGES + sorted({p for _, p in aars} - set(OWN_PACKAGES) - {app_package})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", os.path.join(TOP, "src", "main", "res")]
    for res, _ in aars:
        cmd += ["-S", res]
    assets = os.path.join(TOP, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)
    sources = [os.path.join(root, n) for root, _, names in os.walk(gen) for n in names if n == "R.java"]
    classes = os.path.join(gen, "classes")
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources, check=True)
    subprocess.run(["jar", "cf", os.path.join(TOP, "build", "r.jar"), "-C", classes, "."], check=True)
    config = os.path.join(TOP, "build", "robolectric", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={apk}\n"
                f"android_custom_package={app_package}\n")
        if os.path.isdir(assets):
            f.write(f"android_merged_assets={assets}\n")


if __name__ == "__main__":
    {"unpack": unpack, "link": link}[sys.argv[1]]()
