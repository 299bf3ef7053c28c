/*
 * Reads an Excel workbook through the jxl library. open loads the workbook into ro_workbook,
 * setSheet picks one sheet into ro_sheet, and the remaining getters read cell values, row and
 * column views, merged ranges and cell formats from that sheet. Calls must go in the order open,
 * setSheet, reads, close. Every getter returns null, 0 or false when no sheet is selected, and
 * cell getters take (row, col) and pass them to jxl as (col, row).
 */
package com.caldavia.framework2.extend;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.read.biff.BiffException;

public class ExcelReader {
    public Workbook ro_workbook;
    public Sheet ro_sheet;

    /**
     * Holds the zero-based, inclusive top-left (row1, col1) and bottom-right (row2, col2) corners
     * of one merged region.
     */
    public static class CellRange {
        public int row1, col1, row2, col2;

        public CellRange(int row1, int col1, int row2, int col2) {
            this.row1 = row1;
            this.col1 = col1;
            this.row2 = row2;
            this.col2 = col2;
        }
    }

    /*打开excel文件
     */
    public boolean open(String filePath) {
        return open(new File(filePath));
    }

    /**
     * Both caught exceptions are logged at SEVERE and fall through to the failure path below.
     */
    public boolean open(File file) {
        try {
            ro_workbook = Workbook.getWorkbook(file);
            return true;
        } catch (IOException ex) {
            Logger.getLogger(ExcelReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BiffException ex) {
            Logger.getLogger(ExcelReader.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after an exception, so a failed open leaves no workbook and later calls
        // that depend on ro_workbook see null.
        ro_workbook = null;
        return false;
    }

    /*关闭excel文件*/
    public boolean close() {
        // Returns false when nothing is open. It also clears the sheet, so getters called after
        // close return their defaults instead of touching a closed workbook.
        if (ro_workbook != null) {
            ro_workbook.close();
            ro_sheet = null;
            ro_workbook = null;
            return true;
        }
        return false;
    }

    /*获取Sheet名称*/
    public String[] getSheetNames() {
        // Returns null, not an empty array, when no workbook is open.
        return ro_workbook == null ? null : ro_workbook.getSheetNames();
    }

    /*设置sheet*/
    public boolean setSheet(int index) {
        if (ro_workbook != null) {
            Sheet[] sheets = ro_workbook.getSheets();
            // An out-of-range index also clears ro_sheet, so a failed selection never leaves the
            // previous sheet active.
            if (index >= 0 && index < sheets.length) {
                ro_sheet = sheets[index];
                return true;
            }
        }
        ro_sheet = null;
        return false;
    }

    public boolean setSheet(String name) {
        boolean rtn = false;
        if (ro_workbook != null) {
            String[] sheetNames = ro_workbook.getSheetNames();
            // Names are compared with equals, so the match is exact and case-sensitive, and the
            // loop stops at the first match.
            for (String sheetName : sheetNames) {
                if (sheetName.equals(name)) {
                    ro_sheet = ro_workbook.getSheet(name);
                    rtn = true;
                    break;
                }
            }
        }
        // A missing name or a missing workbook clears the current sheet, as the index version
        // does.
        if (!rtn) {
            ro_sheet = null;
        }
        return rtn;
    }

    /**
     * 获取行列总数
     */
    public int getRows() {
        return ro_sheet == null ? 0 : ro_sheet.getRows();
    }

    public int getCols() {
        return ro_sheet == null ? 0 : ro_sheet.getColumns();
    }

    /*检查标函数*/
    public boolean checkCell(int row, int col) {
        // Bounds come from the selected sheet. For example, on a sheet with 10 rows, row 9 passes
        // and row 10 fails. Every cell and format getter goes through this check before calling
        // jxl.
        return ro_sheet != null && row >= 0 && row < getRows() && col >= 0 && col < getCols();
    }

    /*根据索引获取单元格内容*/
    public Cell getCellObject(int row, int col) {
        // jxl's getCell takes the column first, hence the swapped arguments.
        return checkCell(row, col) ? ro_sheet.getCell(col, row) : null;
    }

    public String getCell(int row, int col) {
        return checkCell(row, col) ? ro_sheet.getCell(col, row).getContents() : null;
    }

    public Date getCellDate(int row, int col) {
        Date rtn = null;
        if (checkCell(row, col)) {
            Cell cell = ro_sheet.getCell(col, row);
            // Only cells that jxl types as DATE produce a value, so a date stored as text returns
            // null.
            if (cell.getType() == CellType.DATE) {
                DateCell dc = (DateCell) cell;
                rtn = dc.getDate();
            }
        }
        return rtn;
    }

    public double getCellNumber(int row, int col) {
        double rtn = 0.0;
        if (checkCell(row, col)) {
            Cell cell = ro_sheet.getCell(col, row);
            // A non-numeric cell or an invalid position returns 0.0, which looks the same as a
            // cell that really holds zero.
            if (cell.getType() == CellType.NUMBER) {
                NumberCell  nc =(NumberCell) cell;
                rtn = nc.getValue();
            }
        }
        return rtn;
    }

    /**
     * 获取行列信息
     */
    public int getRowHeight(int row) {
        // Only a null sheet is guarded here. The row or column index goes to jxl unchecked, unlike
        // the cell getters.
        return ro_sheet == null ? 0 : ro_sheet.getRowView(row).getSize();
    }

    public int getColWidth(int col) {
        return ro_sheet == null ? 0 : ro_sheet.getColumnView(col).getSize();
    }

    public boolean getRowAutosize(int row) {
        return ro_sheet == null ? false : ro_sheet.getRowView(row).isAutosize();
    }

    public boolean getColAutosize(int col) {
        return ro_sheet == null ? false : ro_sheet.getColumnView(col).isAutosize();
    }

    public boolean getRowHidden(int row) {
        return ro_sheet == null ? false : ro_sheet.getRowView(row).isHidden();
    }

    public boolean getColHidden(int col) {
        return ro_sheet == null ? false : ro_sheet.getColumnView(col).isHidden();
    }

    /*获取合并单元信息*/
    public CellRange[] getMerages() {
        if (ro_sheet == null) {
            return null;
        }
        // Each jxl Range becomes a CellRange from its corner cells. For example, a block merged
        // over B2:C3 gives row1=1, col1=1, row2=2, col2=2.
        Range[] ranges = ro_sheet.getMergedCells();
        if (ranges == null) {
            return null;
        }
        CellRange[] rtn = new CellRange[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            Cell topLeft = ranges[i].getTopLeft();
            Cell bottomRight = ranges[i].getBottomRight();
            rtn[i] = new CellRange(topLeft.getRow(), topLeft.getColumn(), bottomRight.getRow(), bottomRight.getColumn());
        }
        return rtn;
    }

    public String getCellFontName(int row, int col) {
        // The format is checked for null before it is dereferenced. A cell with no format returns
        // the default (null here, 0 or false in the sibling methods).
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getFont().getName();
        }
        return null;
    }

    public int getCellFontSize(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getFont().getPointSize();
        }
        return 0;
    }

    public boolean getCellFontItalic(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getFont().isItalic();
        }
        return false;
    }

    /**
     * Returns jxl's bold weight number as-is, without mapping it to a boolean.
     */
    public int getCellFontBoldWeight(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getFont().getBoldWeight();
        }
        return 0;
    }

    public Colour getCellFontColor(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getFont().getColour();
        }
        return null;
    }

    /**
     * Read from the cell format itself rather than from its font, unlike the font colour above.
     */
    public Colour getCellBgColor(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getBackgroundColour();
        }
        return null;
    }

    public Alignment getCellAlignment(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getAlignment();
        }
        return null;
    }

    /**
     * Follows the same guard pattern and returns null for an invalid position or an unformatted
     * cell.
     */
    public VerticalAlignment getCellVerticalAlignment(int row, int col) {
        if (checkCell(row, col) && ro_sheet.getCell(col, row).getCellFormat() != null) {
            Cell cell = ro_sheet.getCell(col, row);
            return cell.getCellFormat().getVerticalAlignment();
        }
        return null;
    }
}
