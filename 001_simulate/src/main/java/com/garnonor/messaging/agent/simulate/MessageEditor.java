/*
 * A Swing frame for composing a message from three tabs and writing it to a file. The tabs are a
 * header table backed by HeaderTableModel, an XML body editor with a namespace field, and an
 * attachment table backed by AttachmentTableModel. While building the widgets, initComponents
 * creates both table models through getHeaderTableModel and getAttachmentTableModel, which store
 * them in the fields that the button handlers and saveMessage later read. The save button asks for
 * a path and passes it to saveMessage, which copies the header values, parses the body text into a
 * DOM document, reads each attachment file and writes the message out. The new button resets both
 * models and empties the body editor.
 */
package com.garnonor.messaging.agent.simulate;

import com.garnonor.messaging.message.WSSPAttachment;
import com.garnonor.messaging.message.WSSPBody;
import com.garnonor.messaging.message.WSSPHeader;
import com.garnonor.messaging.message.WSSPMessage;
import com.garnonor.messaging.message.WSSPMessageFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MessageEditor extends javax.swing.JFrame
{

    /**
     * For an Exception, prints its stack trace and that of its direct cause before showing it. Any
     * other object is only shown in the dialog.
     */
    private void msgBox(Object msg)
    {

        if (msg instanceof Exception)
        {

            Exception e = (Exception) msg;
            e.printStackTrace();

            if (e.getCause() != null)
            {

                e.getCause().printStackTrace();

            }
        }

        // showConfirmDialog with only a component and a message offers Yes, No and Cancel; the
        // returned choice is discarded, so the dialog acts only as a notice.
        javax.swing.JOptionPane.showConfirmDialog(this, msg);

    }

    /**
     * Both model fields stay null until initComponents calls the two getter methods. saveMessage
     * and every handler dereference them, so they work only once the constructor has finished.
     */
    private AttachmentTableModel attachmentModel = null;
    private HeaderTableModel headerModel = null;
    private JButton newMessage_Button;
    private JTextField messageBodyXmlns_TextField;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JLabel jLabel1;
    private JPanel jPanel3;
    private JTable attachments_Table;
    private JPanel jPanel2;
    private JPanel jPanel5;
    private JScrollPane jScrollPane2;
    private JToolBar jToolBar1;
    private JEditorPane messageBody_EditPanel;
    private JButton addAtt_Button;
    private JButton delAtt_Button;
    private JSeparator jSeparator1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane3;
    private JButton saveMessageButton;
    private JTable jTable1;
    private JTabbedPane jTabbedPane1;

    /**
     * Creates new form MessageEditor
     */
    public MessageEditor()
    {

        // initComponents also creates the two table models, so anything that touches
        // attachmentModel or headerModel must run after this call.
        this.initComponents();

    }

    /**
     * Each call builds a new model and overwrites the field. A second call would leave the field
     * pointing at a model the table does not show, so initComponents calls it once.
     */
    private TableModel getAttachmentTableModel()
    {

        attachmentModel = new AttachmentTableModel();

        return attachmentModel;

    }

    private TableModel getHeaderTableModel()
    {

        headerModel = new HeaderTableModel();

        return headerModel;

    }

    /**
     * Builds the whole message in memory first and opens the output file only after the header,
     * body and every attachment succeed. Any exception stops the save at that step and is reported
     * through msgBox.
     */
    private void saveMessage(String fn)
    {

        try
        {

            WSSPMessageFactory factory = new WSSPMessageFactory();
            WSSPMessage message = (WSSPMessage) factory.createMessage();
            WSSPHeader header = message.createWSSPHeader();
            header.setContentType(headerModel.getContentType());
            header.setContentVersion(headerModel.getContentVersion());
            header.setFrom(headerModel.getFrom());
            header.setTimestamp(headerModel.getTimeStamp());
            header.setTitle(headerModel.getTitle());
            header.setTo(headerModel.getTo());
            header.setTraceNumber(headerModel.getTraceNumber());
            // The header is filled from the current table values as plain strings; empty cells are
            // passed on as empty strings.
            message.setHeader(header);
            WSSPBody body = message.createWSSPBody();
            // The editor text is encoded as UTF-8 and parsed. Text that is not well-formed XML,
            // including an empty editor right after New, makes parse throw, so no file is written.
            String bodyXmlString = messageBody_EditPanel.getText();
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Keep the parser from resolving external entities and DTDs.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setExpandEntityReferences(false);
            Document doc = builderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(bodyXmlString.getBytes("UTF-8")));
            body.setDocument(doc);
            // The namespace field text becomes the body URI exactly as typed.
            body.setUri(messageBodyXmlns_TextField.getText());
            message.setBody(body);

            // Rows are processed in table order, which is the order the attachments are added to
            // the message.
            int count = attachmentModel.getRowCount();
            for (int i = 0; i < count; i++)
            {

                WSSPAttachment att = message.createWSSPAttachment();
                att.setContentId(attachmentModel.getContentId(i));

                // The file-name cell is opened as a path, relative to the working directory unless
                // it is absolute. A row added by the attachment New button has an empty file name,
                // which FileInputStream cannot open, so the whole save fails until it is filled
                // in.
                FileInputStream fin = new FileInputStream(attachmentModel.getFileName(i));
                try
                {
                    // The content type is passed as an empty string. The finally closes the file
                    // whether or not setContent or addAttachment throws.
                    att.setContent(fin, "");
                    message.addAttachment(att);
                }
                finally
                {
                    fin.close();
                }

            }
            // Opening the stream truncates any existing file at this path. A failure in an earlier
            // step leaves that file untouched.
            FileOutputStream fo = new FileOutputStream(fn);
            try
            {
                message.writeTo(fo);
                fo.flush();
            }
            finally
            {
                fo.close();
            }

            System.out.println("message saved");

        }
        catch (Exception e)
        {

            // Every failure, from parsing, file access or writing, ends up here and is shown in a
            // dialog with its stack trace printed.
            msgBox(e);

        }
    }

	/**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents

        jToolBar1 = new javax.swing.JToolBar();
        newMessage_Button = new javax.swing.JButton();
        saveMessageButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        messageBody_EditPanel = new javax.swing.JEditorPane();
        jPanel5 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        messageBodyXmlns_TextField = new javax.swing.JTextField();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        attachments_Table = new javax.swing.JTable();
        jPanel4 = new javax.swing.JPanel();
        addAtt_Button = new javax.swing.JButton();
        delAtt_Button = new javax.swing.JButton();

        setTitle("Message Editor");
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                exitForm(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setFont(new java.awt.Font("宋体", 0, 12));
        newMessage_Button.setFont(new java.awt.Font("宋体", 0, 12));
        newMessage_Button.setText("新建");
        newMessage_Button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                newMessage_ButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(newMessage_Button);

        saveMessageButton.setFont(new java.awt.Font("宋体", 0, 12));
        saveMessageButton.setText("保存");
        saveMessageButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveMessageButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(saveMessageButton);

        // Fixes the separator at 5 pixels wide with an unbounded maximum height, so it adds a
        // small fixed gap after the two toolbar buttons.
        jSeparator1.setMaximumSize(new java.awt.Dimension(5, 32767));
        jSeparator1.setMinimumSize(new java.awt.Dimension(5, 0));
        jToolBar1.add(jSeparator1);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);

        jTabbedPane1.setFont(new java.awt.Font("宋体", 0, 12));
        jTabbedPane1.setPreferredSize(new java.awt.Dimension(500, 400));
        jPanel1.setLayout(new java.awt.BorderLayout());

        // The header tab's table shows the model that getHeaderTableModel stores in headerModel,
        // so edits in the table are what saveMessage reads.
        jTable1.setModel(getHeaderTableModel());
        jScrollPane1.setViewportView(jTable1);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("消息头", null, jPanel1, "null");
        jPanel2.setLayout(new java.awt.BorderLayout());

        jScrollPane2.setViewportView(messageBody_EditPanel);

        jPanel2.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel5.setLayout(new javax.swing.BoxLayout(jPanel5, javax.swing.BoxLayout.X_AXIS));
        jLabel1.setFont(new java.awt.Font("宋体", 0, 12));
        jLabel1.setText("xmlns :");
        jLabel1.setToolTipText("null");
        jPanel5.add(jLabel1);

        messageBodyXmlns_TextField.setPreferredSize(new java.awt.Dimension(100, 22));
        jPanel5.add(messageBodyXmlns_TextField);

        jPanel2.add(jPanel5, java.awt.BorderLayout.NORTH);

        jTabbedPane1.addTab("消息体", jPanel2);
        jPanel3.setLayout(new java.awt.BorderLayout());

        // Same pattern for attachments: the table and attachmentModel share one model instance.
        attachments_Table.setModel(getAttachmentTableModel());
        jScrollPane3.setViewportView(attachments_Table);

        jPanel3.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.X_AXIS));
        addAtt_Button.setFont(new java.awt.Font("宋体", 0, 12));
        addAtt_Button.setText("新建");
        addAtt_Button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                addAtt_ButtonActionPerformed(evt);
            }
        });

        jPanel4.add(addAtt_Button);

        delAtt_Button.setFont(new java.awt.Font("宋体", 0, 12));
        delAtt_Button.setText("删除");
        delAtt_Button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                delAtt_ButtonActionPerformed(evt);
            }
        });

        jPanel4.add(delAtt_Button);

        jPanel3.add(jPanel4, java.awt.BorderLayout.NORTH);

        jTabbedPane1.addTab("附件", jPanel3);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void saveMessageButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_saveMessageButtonActionPerformed
    {//GEN-HEADEREND:event_saveMessageButtonActionPerformed

        String fileName = null;

        JFileChooser chooser = new JFileChooser();

        // An open dialog is used to choose the save target, so an existing file can be picked and
        // will be overwritten.
        int returnVal = chooser.showOpenDialog(this);

        // Cancelling or closing the chooser leaves fileName null, and nothing is saved.
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {

            fileName = chooser.getSelectedFile().getAbsolutePath();

        }
        if (fileName != null)
        {

            System.out.println(fileName);

            saveMessage(fileName);
        }
    }//GEN-LAST:event_saveMessageButtonActionPerformed

    private void newMessage_ButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_newMessage_ButtonActionPerformed
    {//GEN-HEADEREND:event_newMessage_ButtonActionPerformed

        // headerModel.clear does not blank every row: it generates a new trace number and
        // timestamp and resets ContentVersion to "1.0". The xmlns field is not cleared here.
        attachmentModel.clear();
        headerModel.clear();
        messageBody_EditPanel.setText("");

    }//GEN-LAST:event_newMessage_ButtonActionPerformed

    private void delAtt_ButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_delAtt_ButtonActionPerformed
    {//GEN-HEADEREND:event_delAtt_ButtonActionPerformed

        int sels[] = attachments_Table.getSelectedRows();

        // Only the first selected row is removed.
        if (sels.length > 0)
        {

            // The selected view row is used directly as the model index, which holds while the
            // table has no sorter. deleteRow removes that row from both lists.
            attachmentModel.deleteRow(sels[0]);

        }
    }//GEN-LAST:event_delAtt_ButtonActionPerformed

    private void addAtt_ButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addAtt_ButtonActionPerformed
    {//GEN-HEADEREND:event_addAtt_ButtonActionPerformed

        // The new row has an empty content id and file name. Both cells are editable and must be
        // filled in before saving.
        attachmentModel.addAttachment();

    }//GEN-LAST:event_addAtt_ButtonActionPerformed

    /**
     * Exit the Application
     */
    final void exitForm(java.awt.event.WindowEvent evt)//GEN-FIRST:event_exitForm
    {//GEN-HEADEREND:event_exitForm
        // Closing the window ends the whole JVM, not just this frame.
        System.exit(0);
    }//GEN-LAST:event_exitForm

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // show() makes the packed frame visible; it is called directly from the main thread.
        new MessageEditor().show();
    }
}
