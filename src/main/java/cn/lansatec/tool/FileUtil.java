/*
 * Static helpers for files and paths: writing or appending bytes, copying through NIO channels,
 * splitting a path into name and extension, and listing files or directories under a root,
 * optionally recursing. findFiles filters by extension through getFileExt. The write and copy
 * helpers print any exception and return false instead of throwing.
 */
package cn.lansatec.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileUtil {
    /**
     * write bytes to file
     *
     * @return true / false
     */
    public static boolean writeFileStream(String filename, byte[] data, boolean isAppend) {
        // isAppend true adds the data after the existing content; false truncates first. A missing
        // file is created, but FileOutputStream fails if its parent directory is missing.
        try (FileOutputStream output = new FileOutputStream(new File(filename), isAppend)) {
            output.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * copy file
     *
     * @return true / false
     */
    public static boolean copy(String fin, String fout) {
        // Both streams are closed on leaving the try, also when the copy fails.
        try (FileInputStream fis = new FileInputStream(fin);
             FileOutputStream fos = new FileOutputStream(fout)) {
            FileChannel in = fis.getChannel();
            FileChannel out = fos.getChannel();

            // Copies in chunks of at most 1024 bytes until the read position reaches the source
            // size; a 2500-byte file goes as 1024, 1024 and 452 bytes.
            while (in.position() != in.size()) {
                int buffsize = ((in.size() - in.position() < 1024) ? (int) (in.size() - in.position()) : 1024);
                ByteBuffer b = ByteBuffer.allocateDirect(buffsize);
                // A short read only advances the position less, so the loop runs again for the
                // rest; flip limits the write to the bytes actually read.
                in.read(b);
                b.flip();
                out.write(b);
                // Flushes each chunk's content to storage before the next, without forcing
                // metadata.
                out.force(false);
            }
            // Closing a channel also closes its stream, so the later close by try-with-resources
            // has no further effect.
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public static String getFileExt(String filename) {
        // Uses the last dot, so "a.tar.gz" gives "gz"; a name without a dot gives null and a
        // trailing dot gives an empty string.
        int pos = filename.lastIndexOf('.');
        if (-1 != pos) {
            return filename.substring(pos + 1, filename.length());
        }
        return null;

    }

    public static String getFileName(String filepath, boolean hasExt) {
        // Null or empty input gives an empty string rather than null.
        if (null == filepath || "".equals(filepath)) {
            return "";
        }
        int pos1 = filepath.lastIndexOf('/');
        int pos2 = filepath.lastIndexOf('\\');
        // Takes whichever separator comes last, so "a\b/c.txt" gives "c.txt" whether paths use '/'
        // or '\'.
        int pos = Math.max(pos1, pos2);

        String filename = (-1 != pos) ? filepath.substring(pos + 1, filepath.length()) : filepath;
        if (!hasExt) {
            // Strips only from the last dot: "b.tar.gz" becomes "b.tar", and ".cfg" becomes an
            // empty string.
            int p = filename.lastIndexOf('.');
            if (-1 != p) {
                return filename.substring(0, p);
            }
            return filename;
        }
        return filename;
    }


    /**
     * A root that is a file is tested alone and returned as a one-element or empty list. A null
     * filter keeps every file; otherwise a file is kept only when its exact, case-sensitive
     * extension maps to Boolean true, so unlisted extensions and those mapped to false are
     * skipped.
     */
    public static List<File> findFiles(File root, boolean hasSub, Map<String, Boolean> mapFilter) {
        final List<File> listAll = new ArrayList<File>();
        if (root.isFile()) {
            String ext = getFileExt(root.getName());
            if (null == mapFilter) {
                listAll.add(root);
            } else {
                Boolean val = mapFilter.get(ext);
                if (null != ext && (null != val && true == val)) {
                    listAll.add(root);
                }
            }

        } else if (root.isDirectory()) {
            final File[] listSub = root.listFiles();
            // listFiles gives null when the directory cannot be listed; that yields an empty list
            // instead of an exception.
            if (null == listSub) {
                return listAll;
            }
            for (final File it : listSub) {
                if (it.isFile()) {
                    String ext = getFileExt(it.getName());
                    if (null == mapFilter) {
                        listAll.add(it);
                    } else {
                        Boolean val = mapFilter.get(ext);
                        if (null != ext && (null != val && true == val)) {
                            listAll.add(it);
                        }
                    }
                } else if (it.isDirectory()) {
                    if (hasSub) {
                        // Recursion passes the same flag and filter down, so a subdirectory's
                        // matches are inserted where that subdirectory appears in the listing.
                        listAll.addAll(findFiles(it, hasSub, mapFilter));
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }
        return listAll;
    }

    /**
     * Returns only directories below root, never root itself; a file root gives an empty list.
     */
    public static List<File> findDirs(File root, boolean hasSub) {
        final List<File> listAll = new ArrayList<File>();
        if (root.isFile()) {
            return listAll;
        } else if (root.isDirectory()) {
            final File[] listSub = root.listFiles();
            if (null == listSub) {
                return listAll;
            }
            for (final File it : listSub) {
                if (it.isFile()) {
                    continue;
                } else if (it.isDirectory()) {
                    // Each directory is added before its own descendants, so parents precede
                    // children in the result.
                    listAll.add(it);
                    if (hasSub) {
                        listAll.addAll(findDirs(it, hasSub));
                    }
                } else {
                    continue;
                }
            }
        }
        return listAll;
    }


    /**
     * Package-private and empty, so the JVM cannot launch it as an entry point.
     */
    static void main(String[] args) {
    }
}
