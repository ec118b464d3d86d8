package com.garnonor.messaging.agent.simulate;

import com.garnonor.messaging.message.Util;

import javax.swing.table.AbstractTableModel;

/**
 * Fixed table of seven rows. Column 0 shows the attribute name and column 1 holds its editable
 * value.
 */
public class HeaderTableModel extends AbstractTableModel
{
    private static final String[] COLUMNS =
    {
        "属性", "值"
    };

    private static final String[] attributes =
    {
        "TraceNumber", "From", "To", "Title", "TimeStamp", "ContentType", "ContentVersion"
    };
    /**
     * These indices must match the order of names in attributes. For example, TIMESTAMP = 4 is the
     * row labelled "TimeStamp".
     */
    private static final int TRACENUMBER = 0;
    private static final int FROM = 1;
    private static final int TO = 2;
    private static final int TITLE = 3;
    private static final int TIMESTAMP = 4;
    private static final int CONTENTTYPE = 5;
    private static final int CONTENTVERSION = 6;

    /**
     * One slot per attribute, in the same order. The constructor fills it through clear().
     */
    private String[] values =
    {
        "", "", "", "", "", "", ""
    };

    /**
     * Only the value column is editable.
     *
     * @param   rowIndex        the row whose value is to be queried
     * @param   columnIndex     the column whose value is to be queried
     * @return  false for the attribute column, true otherwise
     * @see                     #setValueAt
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {

        if (columnIndex == 0)
        {

            return false;

        }
        else
        {

            return true;

        }
    }

    // Every column holds strings.
    public Class getColumnClass(int columnIndex)
    {

        return String.class;

    }

    /**
     * Stores a header value; writes to the attribute column are ignored.
     *
     * @param   aValue          value to assign to cell
     * @param   rowIndex        row of cell
     * @param   columnIndex     column of cell
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {

        if (columnIndex == 0)
        {

            return;
        }

        // The cast throws ClassCastException for a non-String value. rowIndex must lie in 0..6.
        values[rowIndex] = (String) aValue;

    }

    public String getColumnName(int index)
    {

        return COLUMNS[index];

    }

    public HeaderTableModel()
    {
        // Starts with a generated trace number, a generated timestamp and version "1.0" before the
        // table is first shown.
        clear();

    }

    public int getColumnCount()
    {

        return COLUMNS.length;

    }

    public int getRowCount()
    {

        return values.length;

    }

    public Object getValueAt(int row, int column)
    {

        if (column == 0)
        {

            return attributes[row];

        }
        else
        {

            return values[row];

        }
    }

    public void clear()
    {

        values[FROM] = "";
        values[TO] = "";
        values[TITLE] = "";
        // A new trace number and timestamp are drawn on every clear, so each new message gets its
        // own. ContentVersion resets to "1.0" and the other fields to empty strings.
        values[TRACENUMBER] = Util.generateTraceNumber();
        values[CONTENTTYPE] = "";
        values[CONTENTVERSION] = "1.0";
        values[TIMESTAMP] = Util.generateTimeStamp();

        this.fireTableDataChanged();

    }

    public String getFrom()
    {

        return values[FROM];

    }

    public String getTo()
    {

        return values[TO];

    }

    public String getTitle()
    {

        return values[TITLE];

    }

    public String getTraceNumber()
    {

        return values[TRACENUMBER];

    }

    public String getContentType()
    {

        return values[CONTENTTYPE];

    }

    public String getContentVersion()
    {

        return values[CONTENTVERSION];

    }

    public String getTimeStamp()
    {

        return values[TIMESTAMP];

    }
}
