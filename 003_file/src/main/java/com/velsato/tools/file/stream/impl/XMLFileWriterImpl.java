/*
 * Writes rows as an XML document. init prints the XML declaration and the opening root tag. write
 * converts each row to strings with ObjectStringConvert and prints one pretty-formatted data
 * element per row, with one child named by each header. close prints the closing root tag and
 * closes the stream. Because the root tag is opened in init and closed in close, the calls must go
 * init, write, close.
 */
package com.velsato.tools.file.stream.impl;

import com.velsato.tools.file.stream.ILargeFileWriter;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLFileWriterImpl implements ILargeFileWriter {

    /**
     * 写的流对象
     */
    private PrintStream printStream;
    /**
     * 标题列表
     */
    private String[] headers;
    /**
     * 数据类型数组
     */
    private DataType[] dataTypes;
    /**
     * 根节点名称
     */
    private String rootNodeName;
    /**
     * 数据节点名称
     */
    private String dataNodeName;

    /**
     * 构造方法，指定根节点名称和指定每条数据节点名称
     *
     * @param rootNodeName 根节点名称
     * @param dataNodeName 数据节点名称
     */
    public XMLFileWriterImpl(String rootNodeName, String dataNodeName) {
        this.rootNodeName = rootNodeName;
        this.dataNodeName = dataNodeName;
    }

    @Override
    public void init(OutputStream outputStream, String charset, String[] headers, DataType[] dataTypes, String fieldSpliter) throws Exception {
        this.headers = headers;
        this.dataTypes = dataTypes;
        // This PrintStream does not flush automatically; write flushes once per batch.
        this.printStream = new PrintStream(outputStream, false, charset);

        // 输出头部
        printStream.println("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>");
        printStream.println("<" + rootNodeName + ">");
    }

    /**
     * 写入一组数据
     *
     * @param contentsList 将数据写入到文件中
     */
    @Override
    public void write(List<Object[]> contentsList) throws IOException {
        // One pretty-printing outputter serves the whole batch.
        Format format = Format.getPrettyFormat();
        XMLOutputter xmlOut = new XMLOutputter(format);
        for (Object[] objArr : contentsList) {
            Element dataEle = writeContentArr(ObjectStringConvert.objectArray2String(objArr, this.dataTypes));
            xmlOut.output(dataEle, this.printStream);

            // The newline puts each record on its own lines after the element's output.
            this.printStream.println();
        }
        this.printStream.flush();
    }

    /**
     * 将一条数据转换为数据节点，字符串类型的字段以CDATA包裹
     *
     * @param contentArr 一条数据的各字段文本
     */
    private Element writeContentArr(String[] contentArr) {
        // Header names and dataTypes are indexed by field position, so both must be at least as
        // long as contentArr.
        Element dataNode = new Element(this.dataNodeName);
        for (int i = 0; i < contentArr.length; i++) {
            // STRING fields go into CDATA so markup characters stay raw; other types are set as
            // plain text, which JDOM escapes on output.
            if (this.dataTypes[i] == DataType.STRING) {
                dataNode.addContent(new Element(headers[i]).addContent(new CDATA(contentArr[i])));
            } else {
                dataNode.addContent(new Element(headers[i]).setText(contentArr[i]));
            }
        }
        return dataNode;
    }

    @Override
    public void close() {
        // Closing the root tag here completes the document, so nothing can be written after close.
        this.printStream.println("</" + this.rootNodeName + ">");
        this.printStream.close();
    }

}
