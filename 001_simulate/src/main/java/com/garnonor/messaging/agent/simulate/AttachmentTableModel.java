package com.garnonor.messaging.agent.simulate;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over two parallel lists, where row i is contentIds[i] with fileNames[i]. Every
 * change must touch both lists so their lengths stay equal, since the row count comes from
 * fileNames alone.
 */
public class AttachmentTableModel extends AbstractTableModel
{
    private static final String[] COLUMNS =
    {
        "Content-ID", "File Name"
    };

    private ArrayList fileNames = new ArrayList();
    private ArrayList contentIds = new ArrayList();

    /**
     * Returns true regardless of parameter values.
     *
     * @param   rowIndex        the row whose value is to be queried
     * @param   columnIndex     the column whose value is to be queried
     * @return  true            always
     * @see                     #setValueAt
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {

        return true;

    }

    // Every column holds strings.
    public Class getColumnClass(int columnIndex)
    {

        return String.class;

    }

    /**
     * Stores a cell value; column 0 holds the content id, the other column the file name.
     *
     * @param   aValue          value to assign to cell
     * @param   rowIndex        row of cell
     * @param   columnIndex     column of cell
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {

        // Any column other than 0 writes the file name. A rowIndex outside the lists throws
        // IndexOutOfBoundsException.
        if (columnIndex == 0)
        {

            contentIds.set(rowIndex, aValue);

        }
        else
        {

            fileNames.set(rowIndex, aValue);
        }
    }

    public void addAttachment(String contentId, String fileName)
    {

        this.contentIds.add(contentId);
        this.fileNames.add(fileName);
        this.fireTableDataChanged();

    }

    public String getColumnName(int index)
    {

        return COLUMNS[index];

    }

    /**
     * Appends a blank row with empty content id and file name, to be filled in through the
     * editable cells.
     */
    public void addAttachment()
    {

        fileNames.add("");
        contentIds.add("");

        this.fireTableDataChanged();

    }

    public int getColumnCount()
    {

        return COLUMNS.length;

    }

    public int getRowCount()
    {

        return fileNames.size();

    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {

        if (columnIndex == 0)
        {

            return contentIds.get(rowIndex);

        }
        else
        {

            return fileNames.get(rowIndex);
        }
    }

    /**
     * Removes row i from both lists, then asks listeners to reload the whole table.
     */
    public void deleteRow(int i)
    {

        this.contentIds.remove(i);
        this.fileNames.remove(i);
        this.fireTableDataChanged();

    }

    public String getContentId(int i)
    {

        // The cast assumes the cell holds a String. setValueAt stores whatever object the editor
        // supplies.
        return (String) this.contentIds.get(i);

    }

    public String getFileName(int i)
    {

        return (String) this.fileNames.get(i);

    }

    public void clear()
    {

        this.contentIds.clear();
        this.fileNames.clear();
        this.fireTableDataChanged();

    }

}
