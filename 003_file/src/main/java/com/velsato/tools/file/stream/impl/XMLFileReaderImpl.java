/*
 * Reads a large XML file in pages without parsing the whole document. A Scanner reads it line by
 * line, and readNextXMLNodeList gathers the text from a line containing "<node>" to a line ending
 * with "</node>" into one string per record; recheckElement patches single-line child elements
 * along the way. readNextXMLNodeObjectList wraps a page of these strings in a temporary root,
 * parses it with JDOM, and turns each record's children named in headFieldsMap into a map of
 * converted values. The constructor fixes the record node name, init must run before reading, and
 * readNext marks the reader finished when a page comes back empty or short.
 */
package com.velsato.tools.file.stream.impl;

import com.velsato.tools.common.string.StringUtil;
import com.velsato.tools.file.stream.ILargeFileReader;
import com.velsato.tools.file.stream.utils.DataType;
import com.velsato.tools.file.stream.utils.ObjectStringConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 读取大尺寸的XML文件，支持XML文件的分页读取
 */
public class XMLFileReaderImpl implements ILargeFileReader {

    /**
     * Feeds the scanner; both are closed by close, which a short page also triggers.
     */
    private InputStream inputStream;

    /**
     * 输入流扫描器
     */
    private Scanner scanner;
    /**
     * 标题数据类型
     */
    private Map<String, DataType> headFieldsMap;
    /**
     * 数据节点名称
     */
    private String dataNodeName;
    /**
     * 是否读取完成
     */
    private boolean isReadFinish = false;

    /**
     * 初始化一个XML的读取通道
     *
     * @param dataNodeName 数据节点名称
     */
    public XMLFileReaderImpl(String dataNodeName) {
        this.dataNodeName = dataNodeName;
    }

    /**
     * 初始化一个XML的读取通道
     *
     * @param file          XML文件
     * @param charset       读取文本的字符集
     * @param headFieldsMap 需要读取的字段及其数据类型
     * @param fieldSpliter  未使用
     */
    @Override
    public void init(File file, String charset, Map<String, DataType> headFieldsMap, String fieldSpliter)
            throws FileNotFoundException {
        try {
            this.inputStream = new FileInputStream(file);
            this.scanner = new Scanner(inputStream, charset);
            this.headFieldsMap = headFieldsMap;
        } catch (Exception e) {
            // The exception is printed and then rethrown unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> readAll() throws Exception {
        // Passing -1 removes the page limit, so every remaining record is returned in one call.
        return readNext(-1);
    }

    @Override
    public List<Map<String, Object>> readNext(int lineCount) throws Exception {
        List<Map<String, Object>> readRes = readNextXMLNodeObjectList(lineCount, dataNodeName, headFieldsMap);
        // With lineCount 50 and 30 records returned, the reader is finished; with -1, only an
        // empty result marks it finished.
        if (null == readRes || readRes.isEmpty() || readRes.size() < lineCount) {
            this.isReadFinish = true;
        }
        return readRes;
    }

    @Override
    public boolean hasNext() {
        return !isReadFinish;
    }

    @Override
    public void close() throws IOException {
        scanner.close();
        inputStream.close();
    }

    /**
     * 按行流式读取数据节点的文本。
     * 这里注意：方法依靠数据文本文件格式约束（数据节点的结束标签要位于一行的末尾）
     *
     * @param lineCount 表示一次读取的条目数
     * @param nodeName  表示要找的节点名称。但是这里不会解析它，使用scanner流式读取数据节点，【然后在读取时在进行解析】
     * @return List<String> 表示读取到的某个节点内部的数据（一个字符串）
     */
    private List<String> readNextXMLNodeList(int lineCount, String nodeName) {
        // Counts complete records collected in this call.
        int count = 0;

        // Tags are matched as exact text, so a record start tag that carries attributes is not
        // recognised.
        String startNode = "<" + nodeName + ">";
        String endNode = "</" + nodeName + ">";
        String str;

        boolean isStart = false;
        StringBuffer strB = new StringBuffer();

        List<String> lineList = new ArrayList<>();

        // A lineCount of 0 or less leaves the flag true, so the loop runs until the input is
        // exhausted.
        boolean lineCountFlag = !(lineCount > 0 && count >= lineCount);
        while (scanner.hasNext() && lineCountFlag) {
            str = scanner.nextLine();

            //校验当前的元素，保证元素的完整性
            if (isStart && !str.contains(startNode) && !str.endsWith(endNode)
                    && str.trim().startsWith("<") && str.trim().endsWith(">")) {
                str = recheckElement(str);
            }
            assert str != null;
            // This also catches element lines that start with "<" and contain a closing "</" but
            // lack the final ">".
            if (isStart && !str.contains(startNode) && !str.endsWith(endNode)
                    && str.trim().startsWith("<") && str.contains("</")) {
                str = recheckElement(str);
            }

            // Blank lines are skipped and are never added to a record's text.
            if (StringUtil.isEmpty(str)) {
                continue;
            }

            //找到开始位置
            if (str.contains(startNode)) {
                isStart = true;
            }

            //如果是已经开始记录，则拼接该行字符串
            if (isStart) {
                strB.append(str).append("\n");
            }

            //找到结束位置
            if (str.endsWith(endNode)) {
                lineList.add(strB.toString());
                count++;
                // Once lineCount records are collected the loop stops, leaving the remaining lines
                // in the scanner for the next call.
                lineCountFlag = !(lineCount > 0 && count >= lineCount);
                strB = new StringBuffer();
            }
        }
        return lineList;
    }

    /**
     * 重新检查元素，保证元素的完整性
     * 比如:<li><![CDATA[]]]]]]]]> </li> 这种情况需要进行处理，否则解析XML会出错
     *
     * @param str 一行元素文本
     * @return 修正后的元素文本，输入为空时返回null
     */
    private String recheckElement(String str) {
        // Example "<li>abc</l>": the start tag is "<li>" and the end tag is "</li>". The longest
        // suffix of "</li>" that the line ends with is ">", so it becomes "<li>abc</l</li>". The
        // text is then cut at its first "</", giving "<li>abc</li>".
        if (StringUtil.isEmpty(str)) {
            return null;
        }

        str = str.trim();
        if (str.trim().startsWith("</")) {
            return str;
        }
        if (str.endsWith("/>")) {
            return str;
        }
        // 单独一行的开始标签，无需修正
        if (str.indexOf(">") == str.length() - 1) {
            return str;
        }

        // 首先获取开始和结束标签的内容
        String partStartNode = str.substring(0, str.indexOf(">") + 1);
        String partEndNode = "</" + partStartNode.substring(1, partStartNode.length());

        // 获取结束标签是否完整
        String checkEndNode = partEndNode;
        int index = 0;
        // Tries ever shorter suffixes of the expected end tag, starting from the full tag, and
        // stops at the first one the line ends with; that part is then replaced by the full end
        // tag.
        while (!str.endsWith(checkEndNode) && index < partEndNode.length()) {
            checkEndNode = partEndNode.substring(index++);
        }

        str = str.substring(0, str.length() - checkEndNode.length()) + partEndNode;

        // 把开始节点中的数据取出来，然后检查是否以:<![CDATA[ 开始的，如果是，则需要检查是否完整。如果不完整，则自动补充
        StringBuilder value = new StringBuilder(str.substring(partStartNode.length(), str.length() - partEndNode.length()));
        if (value.toString().startsWith("<![CDATA[")) {
            // 处理不是以]]> 结束的用CDATA包裹的xml数据
            if (value.toString().endsWith(">") || value.toString().endsWith("<")) {
                // 移除最后的>
                value = new StringBuilder(value.substring(0, value.length() - 1));
            }
            // Example "<a><![CDATA[x]</a>": the value ends with a single "]", so one "]" is added,
            // then ">", giving "<a><![CDATA[x]]></a>".
            if (!value.toString().endsWith("]]")) {
                if (value.toString().endsWith("]")) {
                    value.append("]");
                } else {
                    value.append("]]");
                }

            } else {
                // 如果当前数据是以]]>结束，但是可能仍未完整。处理方式如下：得到开始[的数量，结束]的数量，查找这两个数量是否相等，如果不相等，则用]根据其数量补充
                int startNum = 0;
                int endNum = 0;
                for (int i = 0; i < value.length(); i++) {
                    if (value.charAt(i) == '[') {
                        startNum++;
                    }
                    if (value.charAt(i) == ']') {
                        endNum++;
                    }
                }
                // Example "<![CDATA[a[b]]": it has three '[' and two ']', so one ']' is appended
                // before the ">".
                if (startNum > endNum) {
                    for (int j = 0; j < (startNum - endNum); j++) {
                        value.append("]");
                    }
                }
            }
            value.append(">");

        }

        // 直接区最后的部分，从第一个</截断
        if (value.toString().endsWith("<")) {
            // 移除最后的<
            value = new StringBuilder(value.substring(0, value.length() - 1));
        }
        // Anything from the first "</" on is dropped, but only when it occurs after position 0 of
        // the value.
        if (value.indexOf("</") > 0) {
            value = new StringBuilder(value.substring(0, value.indexOf("</")));
        }

        return partStartNode + value + partEndNode;
    }

    /**
     * 读取下一组数据节点，并解析成数据映射列表
     *
     * @param pageSize      分页大小
     * @param nodeName      指定一个字符串，即是数据节点名称
     * @param headDataTypeMap 需要读取的字段及其数据类型
     * @return List<Map<String, Object>> 每个数据节点对应一个字段名到数据的映射
     * @throws IOException
     * @throws JDOMException 拼接后的数据无法解析为XML时抛出
     */
    private List<Map<String, Object>> readNextXMLNodeObjectList(int pageSize, String nodeName, Map<String, DataType> headDataTypeMap) throws IOException, JDOMException {
        // When fewer records than pageSize come back, the reader closes its own streams; a
        // pageSize of -1 never triggers this.
        List<String> strList = readNextXMLNodeList(pageSize, nodeName);
        if (null == strList || strList.size() < pageSize) {
            close();
        }

        // The records are wrapped in one "<TRS>" root so that several sibling records parse as a
        // single document.
        StringBuilder strB = new StringBuilder("<TRS>");
        assert strList != null;
        for (String str : strList) {
            // \p{Cntrl} also matches line breaks, so the "\n" joined between a record's lines is
            // removed as well.
            strB.append(str.replaceAll("\\p{Cntrl}", ""));
        }

        strB.append("</TRS>");
        Reader in = new StringReader(strB.toString());
        SAXBuilder builder = new SAXBuilder(false);

        Document doc = builder.build(in);
        // Each child of the temporary root is one record, and each child of a record is one field.
        List<Element> dataList = doc.getRootElement().getChildren();
        List<Map<String, Object>> objArrList = new ArrayList<>();
        for (Element dataEle: dataList) {
            //节点列表
            List<Element> pEleList = dataEle.getChildren();
            // Every record yields a map, which is empty when none of its fields are named in
            // headDataTypeMap.
            Map<String, Object> objMap = new HashMap<>(64);
            for (Element el : pEleList) {
                String name = el.getName();
                if (headDataTypeMap.containsKey(name)) {
                    DataType dt = headDataTypeMap.get(name);
                    if (null == dt) {
                        //默认以字符串方式输出
                        dt = DataType.STRING;
                    }

                    // The trimmed element text, including any CDATA content, is what gets
                    // converted.
                    String value = el.getTextTrim();
                    objMap.put(name, ObjectStringConvert.string2Object(value, dt));
                }
            }
            objArrList.add(objMap);
        }
        in.close();
        strList.clear();
        return objArrList;
    }

    /**
     * Runs recheckElement on one sample line and prints the result.
     */
    public static void main(String[] args) throws Exception {
        XMLFileReaderImpl xr = new XMLFileReaderImpl("REC");
        System.out.println(xr.recheckElement("<主要作者><![CDATA[ 张三\ue543]></主要作者>"));
    }

}
