/*
 * Backs up and restores the app's SQLite database as a password-protected zip in the app's
 * external Downloads folder. exportDB finds the live database file, derives a password from one
 * DBConst.DB_KEY entry through getPass2, and writes the file into the archive under the entry name
 * SR4A.sqlite. importDB derives a password from a caller-supplied code and extracts the first
 * matching entry to the temp directory. It then opens that copy read-only and runs chkDB's probe
 * queries on it. Only if every probe succeeds does it move the live file to ".bak" and rename the
 * extracted copy into its place. Failure text collects in strMsg, which getMsg returns; importDB
 * clears it first, while exportDB only appends.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Random;
import java.util.zip.ZipException;

import jp.hishidama.zip.ZipCrcException;
import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;
import jp.hishidama.zip.ZipOutputStream;
import jp.hishidama.zip.ZipPasswordException;

public class InOutDB {
    private static final String TAG = "InOutDB";
    /**
     * Name of the live database in the app's databases directory; inside the archive the same
     * bytes are stored under filename_ios instead.
     */
    final private String filename = "RecipeSearch.DB";
    final private String filename_ios = "SR4A.sqlite";
    private Context _ctx;

    /**
     * Gates most logging below; it is set once in the constructor.
     */
    private boolean debuggable = false;

    /**
     * Holds error text across calls; exportDB never clears it, so messages from repeated exports
     * pile up until importDB resets it.
     */
    private StringBuffer strMsg = null;

    /**
     * The context is kept for the files, cache and external Downloads directory lookups done by
     * export and import.
     */
    public InOutDB(Context context) { //constructor
        // Debuggable ?
        _ctx = context;
        debuggable = MiscClass.isDebuggable(context);
        strMsg = new StringBuffer("");
    }

    /**
     * Probes a database by selecting named columns from each expected table; rawQuery throws when
     * a table or column is missing, which lands in the catch. Returns "" when all eight queries
     * run, otherwise "(label)error:message,label", where label is the text last put in strQuery.
     */
    private String chkDB(SQLiteDatabase db) {
        String rtncod = null;
        String tgtStr = "";
        // Starts with the first label so that a failure in the very first query is still reported
        // with a label.
        StringBuffer strQuery = new StringBuffer("tbl_tag");
        try {
            String[] param = new String[]{};
            String strQ = "";
            Cursor mC;
            //tbl_tag
            strQ = "select id, TAG, RegDate , List "
                    + " from tbl_tag"
                    + ";";
            // The queries have no placeholders, so an empty argument array is passed.
            mC = db.rawQuery(strQ, param);
            // Only whether the query compiles and runs matters; an empty table passes, and no row
            // is read.
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_site_n
            strQuery.setLength(0);
            strQuery.append("tbl_site_n");
            strQ = "select id, list ,del_flag ,selected ,url   ,name  , RegDate "
                    + " from tbl_site_n"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_recent
            strQuery.setLength(0);
            strQuery.append("tbl_recent");
            strQ = "select id,nombre , name , code , url , RegDate, del_flag ,excluded , listcd "
                    + " from tbl_site"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_parola
            strQuery.setLength(0);
            strQuery.append("tbl_parola");
            strQ = "select id, word   , counter Integer ,RegDate "
                    + " from tbl_recent"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_groupsite
            strQuery.setLength(0);
            strQuery.append("tbl_groupsite");
            strQ = "select id,title  , image  , desc , kw  , comment  , site ,cookingtime , calory ,RegDate ,search_site, TargetURL, ExpDate , Origin, ADCONT, ACTION, E_URL, L_URL, ERR_URL, StartDate, PROMO , QR_Code, BrowserFlag , Lang"
                    + " from tbl_parola"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_group
            strQuery.setLength(0);
            strQuery.append("tbl_group");
            strQ = "select id, group_id , site_id ,RegDate\t"
                    + " from tbl_groupsite"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_favtag
            strQuery.setLength(0);
            strQuery.append("tbl_favtag");
            strQ = "select id, list ,name   , system ,app_ver float, RegDate "
                    + " from tbl_group"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            //tbl_favori
            strQuery.setLength(0);
            strQuery.append("tbl_favori");
            strQ = "select id, fav_id , tag_id , RegDate "
                    + " from tbl_favtag"
                    + ";";
            mC = db.rawQuery(strQ, param);
            mC.moveToFirst();
            mC.close();
            mC = null;
            rtncod = null;
        } catch (Exception e) {
            e.printStackTrace();
            rtncod = "(" + strQuery.toString() + ")error:" + e.getMessage();
            if (debuggable) {
                Log.d(TAG + "/chkDB", rtncod);
            }
        }
        // Example: a failure with message m while strQuery holds "tbl_site_n" returns
        // "(tbl_site_n)error:m,tbl_site_n"; success returns "", which importDB tests for.
        if (rtncod != null) {
            tgtStr = rtncod + "," + strQuery.toString();
        } else {
            tgtStr = "";
        }
        return tgtStr;
    }

    // export
    public boolean exportDB() {
        String packageName = _ctx.getPackageName();
        String filesPath;
        filesPath = _ctx.getFilesDir().toString();
        String srcFileDataPath = "/data/data/" + packageName + "/databases/" + filename;				//PKGディレクトリ
        // Example: filesPath "/data/user/0/pkg/files" gives baseDir "/data/user/0/pkg"; a path
        // without "/files" gives "" and src becomes "/databases/RecipeSearch.DB".
        String baseDir = filesPath.contains("/files") ? filesPath.substring(0, filesPath.indexOf("/files")) : "";
        String src = baseDir + "/databases/" + filename;
        //検索
        if (new File(src).exists()) {
            srcFileDataPath = src;
        } else if (!new File(srcFileDataPath).exists()) {
            srcFileDataPath = null;
        }
        if (srcFileDataPath == null) {
            strMsg.append("DB file not found");
            return false;
        }
        //
        // output
        final String dstDir = _ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (!(new File(dstDir)).isDirectory()) {
            strMsg.append("dstDir not found");
            if (debuggable) {
                Log.d(TAG, "not found=" + dstDir);
            }
            return false;
        }
        // Picks key index 0 to 4 at random; the index is neither stored in the zip nor returned,
        // and it is logged only in debuggable builds.
        int code = new Random().nextInt(5);
        String passStr = getPass2(code);
        // getPass2 returns "" for an out-of-range index or an empty key; export then stops without
        // adding to strMsg.
        if (passStr.equals("")) {
            return false;
        }
        if (debuggable) {
            Log.d(TAG, String.format("pass(%d)=%s", code, "(password)"));
        }
        boolean rtn = true;
        //////////
        FileInputStream fInStream = null;
        ZipOutputStream os = null;
        try {
            try {
                //Archive作成
                File iosFile = new File(dstDir + "/" + filename_ios); //iOS用ファイル
                // Removes any loose file in the destination folder that has the same name as the
                // archive entry.
                if (iosFile.exists()) {
                    iosFile.delete();
                }
                fInStream = new FileInputStream(srcFileDataPath);
                File outfile = new File(dstDir + "/" + "RecipeSearchDB.zip");
                // Any earlier archive is deleted so the zip is written from scratch.
                if (outfile.exists()) {
                    outfile.delete();
                }
                outfile = new File(dstDir + "/" + "RecipeSearchDB.zip");
                if (debuggable) {
                    Log.d(TAG + "/export", "dst=" + dstDir + "/" + "RecipeSearchDB.zip");
                }
                // Entry names and the archive comment are written as UTF-8.
                os = new ZipOutputStream(new FileOutputStream(outfile), "UTF-8");
                os.setComment("Recipe Search Archive:" + MiscClass.getAppVer(_ctx) + (debuggable ? "Beta" : ""));
                // The password is set before putNextEntry so the entry written next is encrypted
                // with it.
                os.setPassword(passStr.getBytes("UTF-8"));
                //->zip
                byte[] byBuffer = new byte[18024];
                os.putNextEntry(new ZipEntry(filename_ios));
                int iRead;
                // Copies the database in 18024-byte chunks until read returns -1 at end of file.
                while ((iRead = fInStream.read(byBuffer)) > 0) {
                    os.write(byBuffer, 0, iRead);
                }
                os.closeEntry();
            } catch (FileNotFoundException fe2) {
                fe2.printStackTrace();
                strMsg.append("file0:").append(fe2.getMessage());
                if (debuggable) {
                    Log.d(TAG, "File0 Error:" + fe2.getMessage());
                }
                rtn = false;
            } catch (IOException fe2) {
                fe2.printStackTrace();
                strMsg.append("file1:").append(fe2.getMessage());
                if (debuggable) {
                    Log.d(TAG, "File1 Error:" + fe2.getMessage());
                }
                rtn = false;
            } catch (Exception fe2) {
                fe2.printStackTrace();
                strMsg.append("file2:").append(fe2.getMessage());
                if (debuggable) {
                    Log.d(TAG, "File2 Error:" + fe2.getMessage());
                }
                rtn = false;
            } finally {
                // The input is closed before the zip stream; an IOException while closing is
                // appended as "file3:" but leaves rtn unchanged.
                try {
                    if (fInStream != null) {
                        fInStream.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException fe) {
                    strMsg.append("file3:").append(fe.getMessage());
                    fe.printStackTrace();
                    if (debuggable) {
                        Log.d(TAG, "File3 Error:" + fe.getMessage());
                    }
                }
            }
        } finally {
            // After any failure, removes a file named like the archive entry from the destination
            // folder.
            if (!rtn) {
                if (new File(dstDir + "/" + filename_ios).exists()) {
                    new File(dstDir + "/" + filename_ios).delete();
                }
            }
        }
        return rtn;
    }

    // multi passの暗号
    public String getPass(int code) {
        String pass = "";
        if (debuggable) {
            Log.d(TAG + "/getPass", "length=" + DBConst.DB_KEY.length + "," + code);
        }
        //code検査
        if (code < 0 || code > DBConst.DB_KEY.length || DBConst.DB_KEY.length == code) {
            return pass;
        }
        try {
            String strkey = DBConst.DB_KEY[code];
            if (strkey.equals("")) {
                return pass;
            }
            // digest() resets the MessageDigest, so the same instance can be reused for the second
            // round.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] strbyte = md.digest(strkey.getBytes());
            Log.d(TAG, "strkey=" + strkey.getBytes().toString() + "," + strbyte.length);
            // %040x prints the unsigned 256-bit value as hex with at least 40 digits; it is
            // normally 64 digits, and fewer only when leading nibbles are zero.
            String hash = String.format("%040x", new BigInteger(1, strbyte));
            byte[] strbyte2 = md.digest(hash.getBytes());
            String hash2 = String.format("%040x", new BigInteger(1, strbyte2));
            pass = hash2;
            if (debuggable) {
                Log.d(TAG, String.format("org=%s,\nhash=%s\nhash2=%s", "(key)", "(hash)", "(password)"));
            }
        } catch (Exception e) {
            pass = "";
            e.printStackTrace();
            if (debuggable) {
                Log.d(TAG, "getPASS Error:" + e.getMessage());
            }
        }
        return pass;
    }

    /**
     * Builds a password from key index code without hashing, so the result depends only on the key
     * text. The validity checks and the "" returned on failure match getPass.
     */
    public String getPass2(int code) {
        String pass = "";
        if (debuggable) {
            Log.d(TAG + "/getPass2", "length=" + DBConst.DB_KEY.length + "," + code);
        }
        //code検査
        if (code < 0 || code > DBConst.DB_KEY.length || DBConst.DB_KEY.length == code) {
            return pass;
        }
        try {
            String strkey = DBConst.DB_KEY[code];
            if (strkey.equals("")) {
                return pass;
            }
            //$を先頭にして２分割、後半から展開する
            int keyLength = strkey.length();
            int divLength = keyLength / 2;
            String org1 = strkey.substring(divLength);
            String org2 = strkey.substring(0, divLength);
            String hash2 = "$" + org1 + org2;
            pass = hash2;
            if (debuggable) {
                Log.d(TAG + "/getPass2", String.format("org=%s,\nhash=%s\nhash2=%s", "(key)", "(key)", "(password)"));
            }
        } catch (Exception e) {
            pass = "";
            e.printStackTrace();
            if (debuggable) {
                Log.d(TAG + "/getPass2", "getPASS2 Error:" + e.getMessage());
            }
        }
        return pass;
    }

    //import
    public boolean importDB(String inputZip, int pass_code) throws IOException {
        Log.d(TAG, "debuggable=" + (debuggable ? "Y" : "N"));

        strMsg.setLength(0);

        // The name must be non-blank and end in ".zip" ignoring case; for example
        // "RecipeSearchDB.zip" is then resolved to orgDir + "/RecipeSearchDB.zip".
        if (inputZip == null || inputZip.trim().equalsIgnoreCase("") || !inputZip.toLowerCase().endsWith(".zip")) {
            if (debuggable) {
                Log.d(TAG + "/importDB", "invalid filename=" + (inputZip == null ? "(null)" : inputZip));
            }
            strMsg.append("invalid filename=" + (inputZip == null ? "(null)" : inputZip));
            return false;
        }
        File tmpDir;
        final String orgDir = _ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (!(new File(orgDir)).isDirectory()) {
            // Exception
            if (debuggable) {
                Log.d(TAG + "/importDB", "orgdir not found=" + orgDir);
            }
            strMsg.append("orgdir not found=" + orgDir);
            return false;
        }

        File inzipf = new File(orgDir + "/" + inputZip);
        if (!inzipf.exists() || !inzipf.isFile()) {
            // Exception
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile not found=" + orgDir + "/" + inputZip);
            }
            strMsg.append("zipfile not found=" + orgDir + "/" + inputZip);
            return false;
        }
        //tmpDir
        tmpDir = _ctx.getCacheDir();
        if (tmpDir == null || !tmpDir.isDirectory()) {
            // Exception
            if (debuggable) {
                Log.d(TAG + "/importDB", "tmpDir invalid");
            }
            strMsg.append("tmpDir invalid");
            return false;
        }
        ZipFile zf = null;
        try {
            String pass;
            // The sign of pass_code picks the scheme: zero or above goes to getPass, below zero
            // goes to getPass2 with the negated value, so -2 uses key index 2; -7 uses key index 0,
            // which exportDB may pick.
            if (pass_code >= 0) {
                pass = getPass(pass_code);
            } else {
                pass = getPass2(pass_code == -7 ? 0 : pass_code * -1);
            }
            //空のときは復号化エラー
            if (pass.equals("")) {
                if (debuggable) {
                    Log.d(TAG, "no pass:" + pass_code);
                }
                return false;
            }
            zf = new ZipFile(orgDir + "/" + inputZip);
            // With CRC checking on, a checksum mismatch while reading is raised as
            // ZipCrcException, which is handled below.
            zf.setCheckCrc(true);
            zf.setPassword(pass.getBytes("UTF-8"));
            Iterator<ZipEntry> iterator = zf.getEntriesIterator();
            long size = -1;
            String fileName = null;
            ZipEntry zipEntryOut = null;
            boolean flg = false;
            // the first matching database entry is used
            while (iterator != null && iterator.hasNext()) {
                zipEntryOut = iterator.next();
                // Matching is by name suffix, so an entry such as "dir/SR4A.sqlite" also
                // qualifies; directories and unnamed entries are skipped.
                if (zipEntryOut == null || zipEntryOut.getName() == null || !zipEntryOut.getName().endsWith(filename_ios) || zipEntryOut.isDirectory()) {
                    continue;
                }
                if (debuggable) {
                    Log.d(TAG, "ent=" + zipEntryOut.getComment());
                }
                //
                fileName = zipEntryOut.getName();
                if (debuggable) {
                    Log.d(TAG, "ent=" + fileName);
                }
                //
                if (debuggable) {
                    Log.d(TAG, "ent=" + zipEntryOut.getSize());
                }
                // getSize can be -1 when the size is unknown; the size > 0 test below then skips
                // extraction and falls through to return false.
                size = zipEntryOut.getSize();
                flg = true;
                break;
            }
            if (flg && zipEntryOut != null && size > 0) {
                InputStream is = zf.getInputStream(zipEntryOut);
                String tempDirectory = System.getProperty("java.io.tmpdir");
                if (tempDirectory == null || tempDirectory.trim().equals("")) {
                    is.close();
                    return false;
                }
                // A file left there by an earlier import is overwritten by the FileOutputStream.
                String myInFileName = tempDirectory + "/" + filename_ios;
                byte[] buffer = new byte[1024];
                FileOutputStream myOutput = new FileOutputStream(new File(myInFileName));
                int count;
                while ((count = is.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, count);
                }
                is.close();
                myOutput.close();
                // zf is nulled after closing so the finally block does not close it again on this
                // path.
                zf.close();
                zf = null;

                File outFile = new File(myInFileName);
                if (!outFile.exists()) {
                    if (debuggable) {
                        Log.d(TAG + "/importDB", "invalid inzipf(not exist)");
                    }
                    strMsg.append("invalid inzipf(not exist)");
                    return false;
                }
                if (!outFile.isFile()) {
                    if (debuggable) {
                        Log.d(TAG + "/importDB", "invalid inzipf(not file)");
                    }
                    strMsg.append("invalid inzipf(not file)");
                    return false;
                }
                if (!outFile.canRead()) {
                    if (debuggable) {
                        Log.d(TAG + "/importDB", "invalid inzipf(can't read)");
                    }
                    strMsg.append("invalid inzipf(can't read)");
                    return false;
                }
                //
                //Validity
                //db検査
                String rtncod = "";
                // Opened read-only so validation cannot change the copy, and closed before the
                // copy is renamed.
                SQLiteDatabase SRdb = SQLiteDatabase.openDatabase(myInFileName, null, SQLiteDatabase.OPEN_READONLY);
                rtncod = chkDB(SRdb);
                SRdb.close();
                if (rtncod.equals("")) {
                    //ok,rename
                    final String dstDir = _ctx.getPackageName();
                    final String filesPath = _ctx.getFilesDir().toString();
                    String dataPath = "/data/data/" + dstDir + "/databases/" + filename;							//PKGディレクトリ
                    String path = filesPath.contains("/files") ? filesPath.substring(0, filesPath.indexOf("/files")) : "";
                    String src = path + "/databases/" + filename;
                    //検索
                    if (new File(src).exists()) {
                        dataPath = src;
                    } else if (!new File(dataPath).exists()) {
                        dataPath = null;
                    }
                    // Without a live database, nothing is replaced and no message is recorded; the
                    // extracted copy stays in the temp directory.
                    if (dataPath == null) {
                        return false;
                    }
                    // Any older backup is removed so only one .bak is kept. The live file is then
                    // moved aside first, which frees its name for the extracted copy.
                    String pathFileName_bak = dataPath + ".bak"; //現在内容をremove->rename
                    if (new File(pathFileName_bak).exists()) {
                        new File(pathFileName_bak).delete();
                    }
                    //move
                    new File(dataPath).renameTo(new File(pathFileName_bak)); //.bak
                    new File(myInFileName).renameTo(new File(dataPath)); //ok
                    if (debuggable) {
                        Log.d(TAG + "/import", String.format("org=%s,dst=%s,bak=%s", new File(myInFileName).exists(), new File(dataPath).exists(), new File(pathFileName_bak).exists()));
                    }
                    return true;
                } else {
                    if (debuggable) {
                        Log.d(TAG + "/importDB", "Validity error:" + rtncod);
                    }
                    strMsg.append("Validity error:" + rtncod);
                }
            }
        } catch (ZipPasswordException e) {
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile0(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            }
            strMsg.append("zipfile0(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            if (zf != null) {
                zf.close();
            }
            return false;
        } catch (ZipCrcException e) {
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile1(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            }
            if (zf != null) {
                zf.close();
            }
            strMsg.append("zipfile1(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            return false;
        } catch (ZipException e) {
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile2(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            }
            if (zf != null) {
                zf.close();
            }
            strMsg.append("zipfile2(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            return false;
        } catch (EOFException e) {
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile3(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            }
            if (zf != null) {
                zf.close();
            }
            strMsg.append("zipfile3(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile4(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            }
            if (zf != null) {
                zf.close();
            }
            strMsg.append("zipfile4(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (debuggable) {
                Log.d(TAG + "/importDB", "zipfile5(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            }
            if (zf != null) {
                zf.close();
            }
            strMsg.append("zipfile5(" + orgDir + "/" + inputZip + ") openErr=" + e.toString());
            return false;
        } finally {
            // Closes zf on paths that returned while it was still open, such as the empty
            // java.io.tmpdir check. The catch blocks close zf without nulling it, so it is closed
            // again here, and any error from that is recorded as zipfile6.
            if (zf != null) {
                try {
                    zf.close();
                    zf = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (debuggable) {
                        Log.d(TAG + "/importDB", "zipfile6=" + e.getMessage());
                    }
                    strMsg.append("zipfile6=" + e.getMessage());
                }
            }
        }
        if (debuggable) {
            Log.d(TAG + "/importDB", "fin");
        }
        // Reached when no entry matched, when the entry size was not positive, or after a
        // validity error: nothing was replaced, and getMsg tells them apart.
        return false;
    }

    /**
     * Returns the text recorded so far, or "" if nothing was recorded.
     */
    public String getMsg() {
        return strMsg != null ? strMsg.toString() : "";
    }

}
