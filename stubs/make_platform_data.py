#!/usr/bin/env python3
"""Makes the binary files of the platform stand-in's data folder (stubs/platform-data).

The text files (project.json, collections.json, styles.json, durations.json, items/*/item.json,
web pages, account.json) are written by hand; this script makes from them what cannot be text:
cover and page images, the article zip (publication.xml, four page images, a button's image, the
three frames of an image sequence and a movie), a two-page PDF, an image, a two-second movie, the resources zip (images/bg.png) and the search database (an FTS4
table search_index(ContentItemUUID, title, body) filled from the items' titles, text maps and
searchText). Needs python3 and ffmpeg. Run it again after changing an item's texts.
"""
import io
import json
import os
import sqlite3
import subprocess
import sys
import tempfile
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "platform-data")

# One colour per item so that covers and pages tell the items apart.
COLOURS = {"art1": "0x2E75B6", "pdf1": "0xC55A11", "img1": "0x548235", "link1": "0x7F6000",
           "mov1": "0x7030A0", "web1": "0x1F3864", "paid1": "0xBF9000", "img2": "0x843C0C",
           "link2": "0x375623", "pdf2": "0x833C0B", "menu1": "0x7F6000", "menu2": "0x375623"}
# The article's button and the frames of its image sequence.
BUTTON_COLOUR = "0xFFC000"
FRAME_COLOURS = ("0xC00000", "0x00B050", "0x0070C0")

PUBLICATION_XML = """<?xml version="1.0" encoding="UTF-8"?>
<publication name="Harbour" number="1" version="1" orientations="portrait" layout="1024x768"
             scrubber="yes" scrollEnabled="yes" showStatusBar="no" horizontalOnly="no" readingStyle="left-to-right">
  <article>
    <name>harbour-walk</name>
    <title>A walk round the harbour</title>
    <portrait>
      <pages count="4">
        <page number="1" width="768" height="1024"><full>page1.jpg</full>
          <buttons><button x="234" y="800" width="300" height="80" normal="button.png">
            <action action="pagelink" article="harbour-walk" page="3"/></button>
            <button x="234" y="900" width="300" height="80" normal="button.png">
            <action action="movie" option="play" movie="100"/></button></buttons>
          <imagesequences><imagesequence x="184" y="200" width="400" height="300" basepath="frame" format="jpg"
            count="3" autoPlay="yes" interval="1"/></imagesequences>
          <movies><movie id="100" x="184" y="520" width="400" height="260" movie="harbour.mp4"/></movies>
        </page>
        <page number="2" width="768" height="1024"><full>page2.jpg</full>
          <weblinks><weblink x="100" y="900" width="568" height="60" url="https://example.org"/></weblinks>
        </page>
        <page number="3" width="768" height="1024"><full>page3.jpg</full></page>
        <page number="4" width="768" height="1024"><full>page4.jpg</full></page>
      </pages>
    </portrait>
  </article>
</publication>
"""


def ffmpeg(*args):
    subprocess.run(["ffmpeg", "-loglevel", "error", "-y", *args], check=True)


def image(path, colour, size, quality="12"):
    args = ["-f", "lavfi", "-i", f"color=c={colour}:s={size}", "-frames:v", "1"]
    if path.endswith(".jpg"):
        args += ["-q:v", quality]
    ffmpeg(*args, path)


def movie(path, colour):
    ffmpeg("-f", "lavfi", "-i", f"color=c={colour}:s=160x120:d=2:r=10",
           "-c:v", "libx264", "-pix_fmt", "yuv420p", "-movflags", "+faststart", path)


def pdf(path, lines):
    """A plain, unencrypted PDF with one page per line of text, and a bookmark to its last page."""
    objects = ["<< /Type /Catalog /Pages 2 0 R /Outlines 4 0 R >>", None,
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
               "<< /Type /Outlines /First 5 0 R /Last 5 0 R /Count 1 >>", None]
    kids = []
    for text in lines:
        stream = f"BT /F1 28 Tf 72 720 Td ({text}) Tj ET".encode()
        objects.append(f"<< /Length {len(stream)} >>\nstream\n{stream.decode()}\nendstream")
        content = len(objects)
        objects.append(f"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] "
                       f"/Resources << /Font << /F1 3 0 R >> >> /Contents {content} 0 R >>")
        kids.append(f"{len(objects)} 0 R")
    objects[1] = f"<< /Type /Pages /Kids [{' '.join(kids)}] /Count {len(kids)} >>"
    objects[4] = f"<< /Title ({lines[-1]}) /Parent 4 0 R /Dest [{kids[-1]} /Fit] >>"
    out = io.BytesIO()
    out.write(b"%PDF-1.4\n")
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(out.tell())
        out.write(f"{number} 0 obj\n{body}\nendobj\n".encode())
    xref = out.tell()
    out.write(f"xref\n0 {len(objects) + 1}\n0000000000 65535 f \n".encode())
    for offset in offsets:
        out.write(f"{offset:010d} 00000 n \n".encode())
    out.write(f"trailer\n<< /Size {len(objects) + 1} /Root 1 0 R >>\nstartxref\n{xref}\n%%EOF\n".encode())
    with open(path, "wb") as f:
        f.write(out.getvalue())


def main():
    for project in sorted(os.listdir(DATA)):
        items_dir = os.path.join(DATA, project, "items")
        if not os.path.isdir(items_dir):
            continue
        rows = []
        for item_id in sorted(os.listdir(items_dir)):
            folder = os.path.join(items_dir, item_id)
            with open(os.path.join(folder, "item.json")) as f:
                item = json.load(f)
            colour = COLOURS.get(item_id, "0x808080")
            image(os.path.join(folder, "cover.jpg"), colour, "240x320")
            kind = item.get("contentType")
            target = os.path.join(folder, item.get("contentFile", ""))
            if kind == "indesign-article":
                with tempfile.TemporaryDirectory() as tmp:
                    files = []
                    for number, page_colour in ((1, colour), (2, "0xDEEBF7"), (3, "0xFBE5D6"), (4, "0xE2F0D9")):
                        page = os.path.join(tmp, f"page{number}.jpg")
                        image(page, page_colour, "768x1024")
                        files.append(page)
                    files.append(os.path.join(tmp, "button.png"))
                    image(files[-1], BUTTON_COLOUR, "300x80")
                    for number, frame_colour in enumerate(FRAME_COLOURS):
                        files.append(os.path.join(tmp, f"frame_{number:03d}.jpg"))
                        image(files[-1], frame_colour, "400x300")
                    files.append(os.path.join(tmp, "harbour.mp4"))
                    movie(files[-1], colour)
                    with zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as z:
                        z.writestr("publication.xml", PUBLICATION_XML)
                        for page in files:
                            z.write(page, os.path.basename(page))
            elif kind == "pdf":
                pdf(target, [item.get("title", item_id), "Page two"])
            elif kind == "image":
                image(target, colour, "640x480")  # landscape, unlike the cover
            elif kind == "movie":
                movie(target, colour)
            body = " ".join([*item.get("text", {}).values(), item.get("searchText", "")]).strip()
            rows.append((item_id, item.get("title", ""), body))

        with tempfile.TemporaryDirectory() as tmp:
            bg = os.path.join(tmp, "bg.png")
            image(bg, "0xF2F2F2", "64x64")
            with zipfile.ZipFile(os.path.join(DATA, project, "resources.zip"), "w", zipfile.ZIP_DEFLATED) as z:
                z.write(bg, "images/bg.png")

        db_path = os.path.join(DATA, project, "search.sqlite")
        if os.path.exists(db_path):
            os.remove(db_path)
        db = sqlite3.connect(db_path)
        db.execute("PRAGMA page_size=1024")
        db.execute("CREATE VIRTUAL TABLE search_index USING fts4(ContentItemUUID, title, body)")
        db.executemany("INSERT INTO search_index (ContentItemUUID, title, body) VALUES (?, ?, ?)", rows)
        db.commit()
        db.execute("VACUUM")
        db.close()


if __name__ == "__main__":
    sys.exit(main())
