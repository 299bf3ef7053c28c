/*
 * Extends the read-only spreadsheet reader with a writable jxl workbook that either copies an
 * existing file or starts empty, and writes everything back to that same file on close. open
 * creates rw_workbook, setSheet or addSheet picks rw_sheet, the setCell and format setters change
 * that sheet, and close writes and releases both fields. Calls made outside that order find a null
 * workbook or sheet and return false, null or 0. The readCopy flag switches each overridden getter
 * to the superclass's view of the original file, while writes and getWritableCellObject always go
 * to the writable copy. Public methods take (row, col) but jxl takes (col, row), so each call
 * swaps the pair.
 */
package com.caldavia.framework2.extend;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.CellView;
import jxl.DateCell;
import jxl.format.CellFormat;
import jxl.write.DateFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

/**
 * 支持修改的Excel操作类
 */
public class ExcelWriter extends ExcelReader {
    
    /**
     * Writable workbook bound to the opened file; null before open, after a failed open and after
     * close, which addSheet, getSheetNames and setSheet check first.
     */
    public jxl.write.WritableWorkbook rw_workbook;
    /**
     * Sheet that all writes and non-copy reads use; set by setSheet or addSheet and cleared by
     * close. A failed setSheet leaves the previously selected sheet in place.
     */
    public jxl.write.WritableSheet rw_sheet;
    
    public ExcelWriter(){
    }
    
    /**
     * Becomes true when open loaded an existing file through the superclass and built the writable
     * workbook as its copy; no method in this class sets it back to false.
     */
    private boolean hasCopy = false; // 原始文档是否已拷贝
    /**
     * When true, the overridden read methods answer from the superclass's read-only copy of the
     * original file instead of the edited workbook; write methods ignore it.
     */
    private boolean readCopy = false; // 是否使用原始文档的数据
    
    /**
     * 指示原文档是否已读取
     * @return 
     */
    public boolean hasCopy(){
        return this.hasCopy;
    }
    
    /**
     * 指示是否处于原文档访问模式
     * @return 
     */
    public boolean readCopy(){
        return this.readCopy;
    }
    
    /**
     * 设置是否原文档访问模式
     * @param readCopy
     * @return 
     */
    public ExcelWriter setMode(boolean readCopy){
        // Returns this so calls can be chained, e.g. setMode(true).getCell(0, 0) reads the
        // original file. Switching moves neither sheet pointer, so each mode keeps its own current
        // sheet.
        this.readCopy = readCopy;
        return this;
    }

    /**
     * 打开一个文档
     * @param filePath
     * @return 
     */
    @Override
    public boolean open(String filePath) {
        // Wraps the path in a File, so a relative path resolves against the working directory.
        return open(new File(filePath));
    }

    /**
     * 打开一个文档
     * @param file
     * @return 
     */
    @Override
    public boolean open(File file) {
        try{
            // Only an existing file that the superclass also opens becomes a template:
            // createWorkbook(file, ro_workbook) builds a writable copy aimed at the same file.
            // super.open has to run first because it supplies ro_workbook.
            if(file.exists() && super.open(file)){
                this.hasCopy = true;
                this.rw_workbook = jxl.Workbook.createWorkbook(file,this.ro_workbook);
            }else{
                // A missing file, or one the superclass could not open, gets an empty workbook at
                // that path; it has no sheets until addSheet, and close writes it over whatever is
                // at the path.
                this.rw_workbook = jxl.Workbook.createWorkbook(file);
            }
            return true;
        }catch(Exception ex){
            Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
            // Clearing the field makes later calls behave as if nothing is open.
            this.rw_workbook = null;
            return false;
        }
    }

    /**
     * 关闭文档并写入文件
     * @return 
     */
    @Override
    public boolean close() {
        boolean rtn = false;
        if(this.rw_workbook != null){
            try {
                // write() renders the whole workbook to the file; the finally makes close() run
                // even when writing throws, and a failure in either drops to the outer catch and
                // returns false.
                try {
                    this.rw_workbook.write();
                } finally {
                    this.rw_workbook.close();
                }
                rtn = true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                rtn = false;
            }
            // Both fields are cleared on success and failure alike, so the writer must be opened
            // again before further writes.
            this.rw_sheet = null;
            this.rw_workbook = null;
        }
        return rtn;
    }  
    
    // 工作表操作
    @Override
    public String[] getSheetNames(){
        // Null when no workbook is open; names come in sheet order, so position i matches
        // setSheet(i).
        if(this.readCopy){ return super.getSheetNames(); }
        return this.rw_workbook == null ? null : this.rw_workbook.getSheetNames();
    }
    
    @Override
    public boolean setSheet(int index){
        // In copy mode only the superclass sheet moves; rw_sheet stays where it was, so writes
        // after this call still target the previously selected writable sheet.
        if(this.readCopy){ return super.setSheet(index); }
        if(this.rw_workbook != null){
            WritableSheet[] sheets = this.rw_workbook.getSheets();
            // An out-of-range index returns false and keeps the previous rw_sheet; in a two-sheet
            // book, 0 and 1 succeed while 2 or -1 fail.
            if(index >= 0 && index < sheets.length){
                this.rw_sheet = sheets[index];
                return true;
            }
            return false;
        }
        return false;
    }
    
    @Override
    public boolean setSheet(String name){
        if(this.readCopy){ return super.setSheet(name); }
        boolean rtn = false;
        if(this.rw_workbook != null){
            String[] sheetNames = this.rw_workbook.getSheetNames();
            // Names are matched exactly with equals, case included, and on a match the sheet is
            // fetched again by name. A null name never matches, so the method returns false.
            for(String sheetName : sheetNames){
                if(sheetName.equals(name)){
                    this.rw_sheet = this.rw_workbook.getSheet(name);
                    rtn = true;
                    break;
                }
            }
        }
        return rtn;
    }
    
    /**
     * 获得行数
     * @return 
     */
    @Override
    public int getRows(){
        // Outside copy mode a missing sheet yields 0, which also makes checkCell fail for every
        // position.
        if(this.readCopy){ return super.getRows(); }
        return this.rw_sheet == null ? 0 : this.rw_sheet.getRows();
    }
    
    /**
     * 获得列数
     * @return 
     */
    @Override
    public int getCols(){
        if(this.readCopy){ return super.getCols(); }
        return this.rw_sheet == null ? 0 : this.rw_sheet.getColumns();
    }

    /**
     * 检查指定行列是否超限
     * @param row
     * @param col
     * @return 
     */
    @Override
    public boolean checkCell(int row,int col){
        if(this.readCopy){ return super.checkCell(row, col); }        
        // Valid cells satisfy 0 <= row < getRows() and 0 <= col < getCols(); with 3 rows and 2
        // columns, (2,1) passes and (3,0) fails. getRows and getCols read rw_sheet here because
        // copy mode was already ruled out.
        return this.rw_sheet != null && row >= 0 && row < this.getRows() && col >= 0 && col < this.getCols();
    }  
  
    /**
     * 得到指定列行对象
     * @param row
     * @param col
     * @return 
     */
    @Override
    public jxl.Cell getCellObject(int row,int col){
        if(this.readCopy){ return super.getCellObject(row, col); }
        // jxl takes the column first, hence getCell(col,row); positions outside the used range
        // give null.
        return this.checkCell(row, col) ? this.rw_sheet.getCell(col,row) : null;
    }
    
    /**
     * 得到指定列行对象
     * @param row
     * @param col
     * @return 
     */
    public WritableCell getWritableCellObject(int row,int col){
        // Unlike getCellObject this ignores readCopy and skips checkCell, passing the position
        // straight to jxl's getWritableCell, so any range handling is jxl's.
        return this.rw_sheet == null ? null : this.rw_sheet.getWritableCell(col,row) ;
    }
    
    /**
     * 得到指定列行单元格文本
     * @param row
     * @param col
     * @return 
     */
    @Override
    public String getCell(int row,int col){
        if(this.readCopy){ return super.getCell(row, col); }
        // getContents returns the content as a string for any cell type; null marks an
        // out-of-range position, not an empty cell.
        return this.checkCell(row, col) ? this.rw_sheet.getCell(col,row).getContents() : null;
    }    

    /**
     * 得到指定列行单元格日期
     * @param row
     * @param col
     * @return 
     */
    @Override
    public Date getCellDate(int row,int col){
        if(this.readCopy){ return super.getCellDate(row, col); }
        if(this.checkCell(row, col)){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);
            // Only DATE cells give a date; text or number cells at a valid position still yield
            // null.
            if(cell.getType() == jxl.CellType.DATE){
                DateCell dc = (DateCell)cell;
                return dc.getDate();                
            }      
        }
        return null;
    }

    /**
     * 得到指定列行单元格数字
     * @param row
     * @param col
     * @return 
     */
    @Override
    public double getCellNumber(int row,int col){
        if(this.readCopy){ return super.getCellNumber(row, col); }
        if(this.checkCell(row, col)){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);
            // Only CellType.NUMBER qualifies, so text, blanks and formula cells return 0, which a
            // caller cannot tell apart from a stored zero.
            if(cell.getType() == jxl.CellType.NUMBER){
                jxl.NumberCell nc = (jxl.NumberCell)cell;
                return nc.getValue();
            }
        }
        return 0;
    }
    
    /**
     * 得到指定列行高度
     * @param row
     * @return 
     */
    @Override
    public int getRowHeight(int row){
        if(this.readCopy){ return super.getRowHeight(row); }
        // No checkCell here: the row index goes straight to jxl's getRowView, and only a missing
        // sheet yields 0.
        return this.rw_sheet == null ? 0 : this.rw_sheet.getRowView(row).getSize();
    }
    
    /**
     * 得到指定列列宽度
     * @param col
     * @return 
     */
    @Override
    public int getColWidth(int col){
        if(this.readCopy){ return super.getColWidth(col); }
        return this.rw_sheet == null ? 0 : this.rw_sheet.getColumnView(col).getSize();
    }
    
    @Override
    public boolean getRowAutosize(int row){
        if(this.readCopy){ return super.getRowAutosize(row); }
        // Like the size getters, these view lookups check only for a missing sheet, not the row or
        // column range.
        return this.rw_sheet == null ? false : this.rw_sheet.getRowView(row).isAutosize();
    }
    
    @Override
    public boolean getColAutosize(int col){
        if(this.readCopy){ return super.getColAutosize(col); }
        return this.rw_sheet == null ? false : this.rw_sheet.getColumnView(col).isAutosize();
    }
    
    @Override
    public boolean getRowHidden(int row){
        if(this.readCopy){ return super.getRowHidden(row); }
        return this.rw_sheet == null ? false : this.rw_sheet.getRowView(row).isHidden();
    }
    
    @Override
    public boolean getColHidden(int col){
        if(this.readCopy){ return super.getColHidden(col); }
        return this.rw_sheet == null ? false : this.rw_sheet.getColumnView(col).isHidden();
    }
    
    /**
     * 得到合并列表
     * @return 
     */
    @Override
    public ExcelReader.CellRange[] getMerages(){
        if(this.readCopy){ return super.getMerages(); }
        if(this.rw_sheet == null){ return null;}
        // Each jxl range is reduced to its corner coordinates; a merge over rows 1-2 and columns
        // 0-3 has topLeft (1,0) and bottomRight (2,3). Array order follows getMergedCells, the
        // same order setUnmerage indexes into.
        jxl.Range[] ranges = this.rw_sheet.getMergedCells();
        if(ranges == null){ return null; }
        ExcelReader.CellRange[] rtn = new ExcelReader.CellRange[ranges.length];        
        for(int i=0;i<ranges.length;i++){            
            jxl.Cell topLeft = ranges[i].getTopLeft();
            jxl.Cell bottomRight = ranges[i].getBottomRight();
            rtn[i] = new ExcelReader.CellRange(topLeft.getRow(),topLeft.getColumn(),
            bottomRight.getRow(),bottomRight.getColumn());
        }
        return rtn;
    } 
    
    // 单元格格式
    @Override
    public String getCellFontName(int row,int col){
        if(this.readCopy){ return super.getCellFontName(row, col); }
        // The format is null-checked before it is dereferenced, so a cell without one returns
        // null; the formatting getters below follow the same pattern with 0, false or null as the
        // empty answer.
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);
            return cell.getCellFormat().getFont().getName();
        }
        return null;        
    }

    @Override
    public int getCellFontSize(int row,int col){
        if(this.readCopy){ return super.getCellFontSize(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);
            return cell.getCellFormat().getFont().getPointSize();
        }
        return 0;         
    }

    @Override    
    public boolean getCellFontItalic(int row,int col){
        if(this.readCopy){ return super.getCellFontItalic(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);           
            return cell.getCellFormat().getFont().isItalic();
        }
        return false;           
    }

    @Override
    public int getCellFontBoldWeight(int row,int col){
        if(this.readCopy){ return super.getCellFontBoldWeight(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);
            // getBoldWeight returns the numeric weight, not a flag; a normal font has a non-zero
            // weight as well, so non-zero does not mean bold.
            return cell.getCellFormat().getFont().getBoldWeight();
        }
        return 0;  
    }

    @Override
    public jxl.format.Colour getCellFontColor(int row,int col){
        if(this.readCopy){ return super.getCellFontColor(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);           
            return cell.getCellFormat().getFont().getColour();
        }
        return null;         
    }

    @Override    
    public jxl.format.Colour getCellBgColor(int row,int col){
        if(this.readCopy){ return super.getCellBgColor(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);           
            return cell.getCellFormat().getBackgroundColour();
        }
        return null;         
    }    
    
    @Override
    public jxl.format.Alignment getCellAlignment(int row,int col){
        if(this.readCopy){ return super.getCellAlignment(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);
            return cell.getCellFormat().getAlignment();
        }
        return null;        
    }

    @Override    
    public jxl.format.VerticalAlignment getCellVerticalAlignment(int row,int col){
        if(this.readCopy){ return super.getCellVerticalAlignment(row, col); }
        if(this.checkCell(row, col) && this.rw_sheet.getCell(col,row).getCellFormat() != null){
            jxl.Cell cell = this.rw_sheet.getCell(col,row);           
            return cell.getCellFormat().getVerticalAlignment();
        }
        return null;           
    }   
    
    // **写操作**************************************************************
    /**
     * 创建一个新工作表
     * @param name
     * @param index
     * @return 
     */
    public boolean addSheet(String name,int index){
        boolean rtn;
        // The assignment inside the condition both records whether a workbook exists and gates the
        // call; the new sheet is placed at index and becomes rw_sheet, so the writes that follow
        // go to it.
        if(rtn = this.rw_workbook != null){
            this.rw_sheet = this.rw_workbook.createSheet(name, index);
        }
        return rtn;
    }
    
    /**
     * 设置指定格字符串
     * @param row
     * @param col
     * @param content
     * @return 
     */
    public boolean setCell(int row,int col,String content){
        if(this.rw_sheet != null){
            // jxl constructors take the column first; the label is built without a format
            // argument.
            jxl.write.Label label = new jxl.write.Label(col,row,content);
            try {
                this.rw_sheet.addCell(label);
                return true;
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;
    }
    
    /**
     * 设置指定格日期
     * @param row
     * @param col
     * @param date
     * @return 
     */
    public boolean setCell(int row,int col,Date date){
        if(this.rw_sheet != null){
            try {
                // No format is passed here; the overload below takes a date pattern instead.
                this.rw_sheet.addCell(new jxl.write.DateTime(col,row,date));
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;        
    }
    
    /**
     * 设置指定格日期
     * @param row
     * @param col
     * @param date
     * @param format
     * @return 
     */
    public boolean setCell(int row,int col,Date date,String format){
        if(this.rw_sheet != null){
            try {
                // The pattern string, such as "yyyy-MM-dd", goes to jxl's DateFormat, and a new
                // WritableCellFormat is made per call; any exception from building the format or
                // adding the cell returns false.
                DateFormat customDateFormat = new DateFormat (format);
                this.rw_sheet.addCell(new jxl.write.DateTime(col,row,date,
                        new WritableCellFormat (customDateFormat)));
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;        
    }

    /**
     * 设置指定格数值
     * @param row
     * @param col
     * @param value
     * @return 
     */
    public boolean setCell(int row,int col,double value){
        // A double argument such as 2.5 picks this overload and gets no number format, while an
        // int argument like 3 resolves to the int overload below.
        if(this.rw_sheet != null){
            try {
                this.rw_sheet.addCell(new jxl.write.Number(col,row,value));
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;          
    }
    
    /**
     * 设置指定格数值
     * @param row
     * @param col
     * @param value
     * @return 
     */
    public boolean setCell(int row,int col,int value){
        if(this.rw_sheet != null){
            try {
                // The INTEGER number format controls display only; the value is widened to double,
                // so 42 is stored as 42.0 and getCellNumber reads back 42.0.
                this.rw_sheet.addCell(new jxl.write.Number(col,row,value,
                        new WritableCellFormat(jxl.write.NumberFormats.INTEGER)));
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;          
    }
    
    /**
     * 设置指定格数值
     * @param row
     * @param col
     * @param value
     * @return 
     */
    public boolean setCell(int row,int col,float value){
        if(this.rw_sheet != null){
            try {
                // The float is widened to double, so 0.1f is stored as about 0.10000000149, and
                // the FLOAT format controls how it is shown.
                this.rw_sheet.addCell(new jxl.write.Number(col,row,value,
                        new WritableCellFormat(jxl.write.NumberFormats.FLOAT)));
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return false;          
    }
    
    /**
     * 设置指定列行高度
     * @param row
     * @param height
     * @return 
     */
    public boolean setRowHeight(int row,int height){
        if(this.rw_sheet != null){
            try {
                // Reads the current view, changes one attribute and writes the view back, so other
                // settings on the row stay as they were; the column, autosize and hidden setters
                // below use the same read-modify-write pattern.
                CellView view = this.rw_sheet.getRowView(row);
                view.setSize(height);
                this.rw_sheet.setRowView(row, view);
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }         
       return false;
    }
    
    /**
     * 设置指定列号列宽度
     * @param col
     * @param width
     * @return 
     */
    public boolean setColWidth(int col,int width){
        if(this.rw_sheet != null){    
            try {
                CellView view = this.rw_sheet.getColumnView(col);
                view.setSize(width);
                this.rw_sheet.setColumnView(col, view);
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }            
        }
        return false;
    }
    
    public boolean setRowAutosize(int row,boolean autosize){
        if(this.rw_sheet != null){
            try {
                CellView view = this.rw_sheet.getRowView(row);
                view.setAutosize(autosize);
                this.rw_sheet.setRowView(row, view);
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }            
        }
        return false;
    }
    
    public boolean setColAutosize(int col,boolean autosize) {
        if(this.rw_sheet != null){
            try {
                CellView view = this.rw_sheet.getColumnView(col);
                view.setAutosize(autosize);
                this.rw_sheet.setColumnView(col, view);
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }            
        }
        return false;
    }
    
    public boolean setRowHidden(int row,boolean hidden) {
        if(this.rw_sheet != null){
            try {
                CellView view = this.rw_sheet.getRowView(row);
                view.setHidden(hidden);
                this.rw_sheet.setRowView(row, view);
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }            
        }
        return false;        
    }
    
    public boolean setColHidden(int col,boolean hidden) {
        if(this.rw_sheet != null){
            try {
                CellView view = this.rw_sheet.getColumnView(col);
                view.setHidden(hidden);
                this.rw_sheet.setColumnView(col, view);
                return true;
            } catch (Exception ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }            
        }
        return false;        
    }
    
    /**
     * 合并指定区域的单元格
     * @param range
     * @return 
     */
    public boolean setMerage(ExcelReader.CellRange range){
        // mergeCells takes column-first corners; a null range or missing sheet returns false
        // without touching the sheet, and any exception from jxl is logged and returns false.
        if(this.rw_sheet == null || range == null){ return false; }
        try {
            this.rw_sheet.mergeCells(range.col1,range.row1,range.col2,range.row2);
            return true;
        } catch (Exception ex) {
            Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
        } 
        return false;
    }
    
    /**
     * 解除指定索引位的合并单元格
     * @param merageIndex
     * @return 
     */
    public boolean setUnmerage(int merageIndex){
        if(this.rw_sheet == null){ return false; }
        try {
            // The index is checked against the current merge list; with two merges, 0 and 1 are
            // valid and 2 returns false. Outside copy mode these indexes match the positions in
            // getMerages.
            jxl.Range[] ranges = this.rw_sheet.getMergedCells();
            if(merageIndex < 0 || merageIndex >= ranges.length){ return false; }           
            this.rw_sheet.unmergeCells(ranges[merageIndex]);
            return true;
        } catch (Exception ex) {
            Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
        } 
        return false;        
    }
    
    /**
     * 得到指定列行可设格式的单元格，无格式的空位先放入一个空白格
     * @param row
     * @param col
     * @return 放不进单元格时为null
     */
    private WritableCell getFormatCell(int row,int col){
        // Precondition: rw_sheet is non-null, which every caller checks first. A cell without a
        // format is replaced by a Blank added at the same spot so the setters have a cell on the
        // sheet to restyle; a cell that already has a format, content included, is returned as is
        // so its value survives.
        WritableCell cell = this.rw_sheet.getWritableCell(col, row);
        if(cell.getCellFormat() == null){
            cell = new jxl.write.Blank(col, row);
            try {
                this.rw_sheet.addCell(cell);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                // Null tells the calling setter that the blank could not be added, and it then
                // returns false.
                return null;
            }
        }
        return cell;
    }
    
    /**
     * 设置单元格字体名称
     * @param row
     * @param col
     * @param fontName
     * @return 
     */
    public boolean setCellFontName(int row,int col,String fontName){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            // The existing format is copied so settings already on the cell carry over; each
            // setter below repeats this copy-change-assign sequence, which gives the cell a new
            // format object instead of editing the old one.
            WritableCellFormat wcf = new WritableCellFormat(cf);
            // The font is rebuilt from the name alone, with Arial for null, so size, bold, italic
            // and colour set earlier on this cell give way to the new font's defaults; set the
            // name before the other font attributes.
            WritableFont font = fontName == null ? new WritableFont(WritableFont.ARIAL) : new WritableFont(WritableFont.createFont(fontName));
            wcf.setFont(font);    
            cell.setCellFormat(wcf); 
            return true;
        }
        return false;
    }
    
    /**
     * 设置单元格字体大小
     * @param row
     * @param col
     * @param fontSize
     * @return 
     */
    public boolean setCellFontSize(int row,int col,int fontSize){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            // The current font is copied so only the size changes. A size of 0 or below falls back
            // to 10, so a size of -3 gives 10 while 14 stays 14.
            WritableFont font = new WritableFont(wcf.getFont()); 
            try {
                font.setPointSize(fontSize <= 0 ? 10 : fontSize);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }    
            wcf.setFont(font);    
            cell.setCellFormat(wcf);    
            return true;
        }
        return false;
    }
    
    /**
     * 设置单元格字体斜体
     * @param row
     * @param col
     * @param italic
     * @return 
     */
    public boolean setCellFontItalic(int row,int col,boolean italic){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            // Copying the font first keeps name, size, weight and colour; only italic changes.
            WritableFont font = new WritableFont(wcf.getFont()); 
            try {
                font.setItalic(italic);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }   
            wcf.setFont(font);    
            cell.setCellFormat(wcf);    
            return true;
        }
        return false;
    }
    
    /**
     * 设置单元格字体加粗
     * @param row
     * @param col
     * @param bold
     * @return 
     */
    public boolean setCellFontBold(int row,int col,boolean bold){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            WritableFont font = new WritableFont(wcf.getFont()); 
            try {
                // Only two weights are used, BOLD or NO_BOLD, so any other weight read by
                // getCellFontBoldWeight is replaced by this call.
                font.setBoldStyle(bold ? WritableFont.BOLD : WritableFont.NO_BOLD);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }   
            wcf.setFont(font);    
            cell.setCellFormat(wcf);    
            return true;
        }
        return false;
    }
    
    /**
     * 设置单元格字体颜色
     * @param row
     * @param col
     * @param color
     * @return 
     */
    public boolean setCellFontColor(int row,int col,jxl.format.Colour color){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            WritableFont font = new WritableFont(wcf.getFont()); 
            try {
                // On a WriteException the method returns before setCellFormat, so the cell's
                // format is unchanged, though a blank added by getFormatCell remains.
                font.setColour(color);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }   
            wcf.setFont(font);    
            cell.setCellFormat(wcf); 
            return true;
        }
        return false;        
    }
    
    /**
     * 设置单元格背景颜色
     * @param row
     * @param col
     * @param color
     * @return 
     */
    public boolean setCellBgColor(int row,int col,jxl.format.Colour color){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            try {
                // Background colour sits on the cell format, not on the font, so no font copy is
                // needed here.
                wcf.setBackground(color);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }   
            cell.setCellFormat(wcf); 
            return true;
        }
        return false;        
    }   
    
    /**
     * 设置单元格水平对齐方式
     * @param row
     * @param col
     * @param alignment
     * @return 
     */
    public boolean setCellAlignment(int row,int col,jxl.format.Alignment alignment){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            try {
                // A failure returns false before setCellFormat, so the cell keeps its old format.
                wcf.setAlignment(alignment);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }   
            cell.setCellFormat(wcf); 
            return true;
        }
        return false;        
    } 
    
    /**
     * 设置单元格垂直对齐方式
     * @param row
     * @param col
     * @param alignment
     * @return 
     */
    public boolean setCellVerticalAlignment(int row,int col,jxl.format.VerticalAlignment alignment){
        if(this.rw_sheet != null){
            WritableCell cell = this.getFormatCell(row, col);
            if(cell == null){ return false; }
            CellFormat cf = cell.getCellFormat();
            WritableCellFormat wcf = new WritableCellFormat(cf);
            try {
                // Same pattern as the horizontal setter; only vertical alignment changes on the
                // copy.
                wcf.setVerticalAlignment(alignment);
            } catch (WriteException ex) {
                Logger.getLogger(ExcelWriter.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }   
            cell.setCellFormat(wcf); 
            return true;
        }
        return false;        
    }     
}
