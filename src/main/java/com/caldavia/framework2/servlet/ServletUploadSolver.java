/*
 * Lets a servlet handler process multipart upload parts: doSolve fetches the request's parts,
 * calls beginSolve, passes each part wrapped in a PartWrap to the subclass's partSolve, then calls
 * endSolve. Unless a subclass overrides multiple to return true, only the first part is passed on.
 * PartWrap hands stream, write, delete and size calls to the container's Part. It also parses the
 * content-disposition header on first use, and the field name and a path-stripped file name are
 * read from that result.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.resource.ResServlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.Part;

public abstract class ServletUploadSolver<RC extends ResServlet> extends ServletSolver<RC> {
    
    /**
     * States of the content-disposition scanner: starting or reading a parameter name, waiting for
     * a value, inside a quoted value, inside an unquoted token, and skipping to the next ';' after
     * a closing quote.
     */
    private static enum SCAN_STATUS {
        BEGIN_NAME,
        SOLVE_NAME,
        BEGIN_VAL,
        SOLVE_VAL,
        SOLVE_TOKEN,
        END_VAL,
    }
    
    protected static class PartWrap {
        
        private Part part;
        /**
         * Parsed header parameters, built on the first getContentDisposition call and reused
         * afterwards; null until then.
         */
        private HashMap<String, String> contentDisposition;
        
        public PartWrap(Part part) {
            this.part = part;
        }
        
        public Part getOrigin() {
            return part;
        }
        
        public InputStream getInputStream() throws IOException {
            return part.getInputStream();
        }
        
        public void write(String fileName) throws IOException {
            part.write(fileName);
        }
        
        public void delete() throws IOException {
            part.delete();
        }
        
        public long getSize() {
            return part.getSize();
        }
        
        /**
         * Parses the header into contentDisposition only once and answers later lookups from the
         * map; a missing header leaves the map empty, so every lookup returns null. For form-data;
         * name="file"; filename="a.txt" the map becomes form-data to null, name to file, filename
         * to a.txt. Keys are matched case-sensitively, and a repeated key keeps its last value.
         */
        public String getContentDisposition(ResServlet res, String name) {
            if (contentDisposition == null) {
                contentDisposition = new HashMap<>();
                String disposition = part.getHeader("content-disposition");
                if (disposition != null) {
                    char[] chArr = disposition.toCharArray();
                    SCAN_STATUS status = SCAN_STATUS.BEGIN_NAME;
                    StringBuilder buff = null;
                    String nameBuff = null;
                    for (int i=0;i<chArr.length;i++) {
                        char ch = chArr[i];
                        switch (status) {
                            case BEGIN_NAME:
                                // The first character of a name is taken as is, even the space
                                // after a ';'; the trim when storing removes it.
                                buff = new StringBuilder();
                                buff.append(ch);
                                status = SCAN_STATUS.SOLVE_NAME;
                                break;
                                
                            case SOLVE_NAME:
                                if (ch == '=') {
                                    nameBuff = buff.toString();
                                    status = SCAN_STATUS.BEGIN_VAL;
                                } else if (ch == ';') {
                                    // A parameter with no '=' is stored with a null value, so get
                                    // returns null for it just as for an absent key.
                                    contentDisposition.put(buff.toString().trim(), null);
                                    status = SCAN_STATUS.BEGIN_NAME;
                                } else {
                                    buff.append(ch);
                                }
                                break;
                                
                            case BEGIN_VAL:
                                if (ch == '"') {
                                    buff = new StringBuilder();
                                    status = SCAN_STATUS.SOLVE_VAL;
                                } else if (ch != ' ') {
                                    buff = new StringBuilder().append(ch);
                                    status = SCAN_STATUS.SOLVE_TOKEN;
                                }
                                break;
                                
                            case SOLVE_VAL:
                                // No escape handling: a backslash is kept as a plain character and
                                // the first '"' ends the value.
                                if (ch == '"') {
                                    String valBuff = buff.toString();
                                    contentDisposition.put(nameBuff.trim(), valBuff.trim());
                                    status = SCAN_STATUS.END_VAL;
                                } else {
                                    buff.append(ch);
                                }
                                break;
                                
                            case SOLVE_TOKEN:
                                if (ch == ';') {
                                    contentDisposition.put(nameBuff.trim(), buff.toString().trim());
                                    status = SCAN_STATUS.BEGIN_NAME;
                                } else {
                                    buff.append(ch);
                                }
                                break;
                                
                            // Characters between a closing quote and the next ';' are ignored.
                            case END_VAL:
                                if (ch == ';') {
                                    status = SCAN_STATUS.BEGIN_NAME;
                                }
                                break;
                                
                        }
                    }
                    // An unquoted value at the end of the header has no ';' to close it, so it is
                    // stored here.
                    if (status == SCAN_STATUS.SOLVE_TOKEN) {
                        contentDisposition.put(nameBuff.trim(), buff.toString().trim());
                    }
                }
            }
            return contentDisposition.get(name);
        }
        
        public String getName(ResServlet res) {
            return getContentDisposition(res, DISPOSITION_NAME);
        }
        
        /**
         * Strips any directory part by cutting after the last backslash and then after the last
         * '/', so C:\dir\a.txt and x/y/a.txt both give a.txt; when lastIndexOf returns -1,
         * substring(0) keeps the whole string.
         */
        public String getFileName(ResServlet res) {
            String filename = getContentDisposition(res, DISPOSITION_FILENAME);
            if (filename != null) {   
                char winSeparator = '\\';
                char unixSeparator = '/';
                int searchIndex = filename.lastIndexOf(winSeparator);
                filename = filename.substring(searchIndex + 1);
                searchIndex = filename.lastIndexOf(unixSeparator);
                filename = filename.substring(searchIndex + 1);
                return filename;
            }
            return filename;
        }
        
    }
    
    private static final String DISPOSITION_NAME = "name";
    private static final String DISPOSITION_FILENAME = "filename";
    
    public ServletUploadSolver(RC res) {
        super(res);
    }

    @Override
    public void doSolve() throws ServletException {
        try {
            // getParts runs before any hook, so if it throws, beginSolve and endSolve are never
            // called; its IOException is logged and rethrown as ServletException.
            Collection<Part> parts = getRes().getRequest().getParts();
            beginSolve();
            for(Part part : parts) {
                partSolve(new PartWrap(part));
                // Checked after partSolve, so the first part is always handed over. An empty
                // collection means no partSolve call, but beginSolve and endSolve still run.
                if (!multiple()) {
                    break;
                }
            }
            endSolve();
        } catch (IOException ex) {
            Logger.getLogger(ServletUploadSolver.class.getName()).log(Level.SEVERE, null, ex);
            throw new ServletException(ex);
        }
    }
    
    /**
     * Decides whether doSolve goes past the first part; false unless overridden.
     */
    protected boolean multiple() {
        return false;
    }
    
    protected void beginSolve() {
        
    }
    
    protected abstract void partSolve(PartWrap part);
    
    protected void endSolve() {
        
    }
    
}
