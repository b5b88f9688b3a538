/*
 * Extracts a zip archive into the folder given to setFileDir, then deletes the archive and an
 * Assets/iOS folder derived from its path. unzip writes each entry to its own file, skipping macOS
 * metadata and any entry that would land outside the target folder. unzipAndEncrypt writes the
 * file contents to temp.txt instead, and writePlistFile then encrypts that file with FileEncryptor
 * into the name given to setFileName and deletes it. setFileDir, and for the encrypting path
 * setFileName, must be called before extracting, because both paths are built from those fields.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import com.syvinor.nurseryrhymespro.application.AppController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.Logger;
import crypto.FileEncryptor;
import app.layout.PlistManager;

public class ZipExtractor {

  private String mLocation;
  private String mZipFilePath;
  private String mFileName;

  public ZipExtractor(String zipFile) {
    mZipFilePath = zipFile;
  }

  /**
   * Paths are joined as mLocation + "/" + dir, so setFileDir passes "" to create the target folder
   * itself.
   */
  private void _dirChecker(String dir) {
    File f = new File(mLocation + "/" + dir);
    if (!f.isDirectory()) {
      f.mkdirs();
    }
  }

  private void writePlistFile() throws IOException {
    // This is the file that exists already.
    File inputFile =
        new File(
            PlistManager.getInstance()
                .getAppRootPath(AppController.getInstance().getApplicationContext())
                + PlistManager.getInstance().mPlistFileDir
                + "/temp.txt");
    // The buffer is sized to the whole file, so the entire temp file is encrypted in one call.
    byte[] tempPlistBytes = new byte[(int) inputFile.length()];
    Logger.debug("Decompress", "unzip1 " + inputFile.toString());

    // Grab the bytes from it.
    FileInputStream fis = new FileInputStream(inputFile);
    fis.read(tempPlistBytes);
    fis.close();

    // Create the new file to hold the data
    File outputFile =
        new File(
            PlistManager.getInstance()
                .getAppRootPath(AppController.getInstance().getApplicationContext())
                + PlistManager.getInstance().mPlistFileDir
                + File.separator
                + mFileName);
    Logger.debug("Decompress", "unzip2 " + outputFile.toString());
    FileEncryptor fileEncryptor = new FileEncryptor();
    byte[] cipherText =
        fileEncryptor.encodeFile("ENCRYPTION_KEY_PLACEHOLDER", tempPlistBytes);

    // An existing file of the same name is overwritten with the encrypted bytes.
    BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(outputFile));
    fout.write(cipherText);
    fout.flush();
    fout.close();

    // Delete old file
    inputFile.delete();
    Logger.debug("Decompress", "unzip deleted");
  }

  public void setFileDir(String fileDir) {
    this.mLocation = fileDir;
    _dirChecker("");
  }

  public void setFileName(String fileName) {
    this.mFileName = fileName;
  }

  public void unzip() {
    try {
      Logger.debug("log", "ParsePlistData ConfigAPIJSON doInBackground unzip");
      FileInputStream fis = new FileInputStream(mZipFilePath);
      BufferedInputStream bis = new BufferedInputStream(fis);
      ZipInputStream zin = new ZipInputStream(bis);
      try {
        ZipEntry ze = null;
        while ((ze = zin.getNextEntry()) != null) {

          // Names are matched case-insensitively, so an entry such as "__MACOSX/a.png" is skipped.
          if (ze.getName().toLowerCase().contains("ds_store")
              || ze.getName().toLowerCase().contains("macosx")) {
            continue;
          }
          if (ze.isDirectory()) {
            _dirChecker(ze.getName());
          } else {
            File outFile = new File(mLocation + "/" + ze.getName());
            // Skip entries whose path would leave the target folder
            if (!outFile
                .getCanonicalPath()
                .startsWith(new File(mLocation + "/").getCanonicalPath() + File.separator)) {
              continue;
            }
            FileOutputStream fout = new FileOutputStream(outFile);
            BufferedOutputStream bout = new BufferedOutputStream(fout);
            try {
              byte[] buffer = new byte[2048];
              int read = 0;
              // Copies in 2048-byte chunks until read returns -1 at the end of the current entry.
              while ((read = zin.read(buffer)) != -1) {
                bout.write(buffer, 0, read);
              }

              zin.closeEntry();
            } finally {
              bout.close();
            }
          }
        }
      } finally {
        zin.close();
      }

      /** Remove the zipped file * */
      String zipFile = mZipFilePath;
      File fdelete = new File(zipFile);
      if (fdelete.exists()) fdelete.delete();

      /** Delete the Assets/iOS folder of the extracted content * */
      zipFile = mZipFilePath.replace(".zip", "");
      zipFile = zipFile + "/Assets/iOS";
      File mFolder = new File(zipFile);
      PlistManager.getInstance().deleteRecursive(mFolder);

      zin.close();

    } catch (Exception e) {
      // Any failure, including a missing archive, is only logged, so the caller gets no signal
      // that extraction failed.
      Logger.error("Decompress", "unzip", e);
    }
  }

  /**
   * Unlike unzip, I/O errors propagate to the caller, and no entries are filtered by name or path.
   */
  public void unzipAndEncrypt() throws IOException {
    Logger.debug("log", "ParsePlistData unzipAndEncrypt");
    FileInputStream fis = new FileInputStream(mZipFilePath);
    BufferedInputStream bis = new BufferedInputStream(fis);
    ZipInputStream zin = new ZipInputStream(bis);
    try {
      ZipEntry ze = null;
      while ((ze = zin.getNextEntry()) != null) {
        if (ze.isDirectory()) {
          _dirChecker(ze.getName());
        } else {
          // Each file entry overwrites the same temp.txt, so only the last file entry's bytes
          // remain for encryption.
          FileOutputStream fout =
              new FileOutputStream(mLocation + File.separator + "temp.txt");
          BufferedOutputStream bout = new BufferedOutputStream(fout);
          try {
            byte[] buffer = new byte[2048];
            int read = 0;
            while ((read = zin.read(buffer)) != -1) {
              bout.write(buffer, 0, read);
            }
            zin.closeEntry();
          } finally {
            bout.close();
          }
        }
      }
    } finally {
      zin.close();
    }
    /** Remove the zipped file */
    String zipFile = mZipFilePath;
    File fdelete = new File(zipFile);
    if (fdelete.exists()) fdelete.delete();

    /** Delete the Assets/iOS folder of the extracted content * */
    zipFile = mZipFilePath.replace(".zip", "");
    zipFile = zipFile + "/Assets/iOS";
    File mFolder = new File(zipFile);
    PlistManager.getInstance().deleteRecursive(mFolder);

    zin.close();

    /** Encrypt the extracted file * */
    writePlistFile();
  }
}
