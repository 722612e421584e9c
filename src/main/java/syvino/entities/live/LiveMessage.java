/*
 * A live message whose fields map to JSON properties, with an XML payload held as text in data.
 * The payload is parsed lazily into a DOM element, cached until setData replaces it, and single
 * tag values are read from it through getFirstValueFromData. The constructors chain to the no-arg
 * one, so its defaults apply to every instance.
 */
package syvino.entities.live;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LiveMessage {
    /**
     * Parsed form of data; null means not parsed yet or not parseable.
     */
    private transient Element dataAsElement = null;
    @JsonProperty("data")
    private String data = null;
    @JsonProperty("messageId")
    private long messageId = 0L;
    @JsonProperty("messageType")
    private int messageType = 0;
    @JsonProperty("userId")
    private long userId = 0L;
    @JsonProperty("unread")
    private boolean unread = true;
    @JsonProperty("sent")
    private Date sent = new Date(0L);
    @JsonProperty("category")
    private int category = 0;
    @JsonProperty("priority")
    private int priority = 0;

    /**
     * Also used when reading JSON, so a message without sent, category or priority gets the
     * current time, 1 and 100.
     */
    public LiveMessage() {
        sent = new Date();
        category = 1;
        priority = 100;
    }

    protected LiveMessage(final long messageId, final int messageType, final long userId, final String data) {
        this();
        this.messageId = messageId;
        this.messageType = messageType;
        this.userId = userId;
        this.data = data;
    }

    /**
     * Sent replaces the current-time default as given, including null.
     */
    public LiveMessage(final long messageId, final int messageType, final long userId, final String data,
            final boolean unread, final Date sent) {
        this(messageId, messageType, userId, data);
        this.unread = unread;
        this.sent = sent;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(final long messageId) {
        this.messageId = messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(final int messageType) {
        this.messageType = messageType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(final long userId) {
        this.userId = userId;
    }

    /**
     * Retrieves string version of the data.
     *
     * @return Data
     */
    public String getData() {
        return data;
    }

    /**
     * Sets the data for the live message to be in the string form indicated.
     *
     * @param data Stringform of the data.
     */
    public void setData(final String data) {
        this.data = data;
        // Drops the cached element so the next getDataAsElement parses the new text.
        dataAsElement = null;
    }

    /**
     * Retrieves data as an element.
     *
     * @return Element or null if none.
     */
    public Element getDataAsElement() {
        Element retVal = null;

        // Returns the cached element without parsing again.
        if (null != dataAsElement) {
            retVal = dataAsElement;
        } else if (!Strings.isNullOrEmpty(data)) {
            try {
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // DOCTYPE declarations are rejected when the parser supports this feature;
                    // otherwise parsing goes on without it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (final ParserConfigurationException e) {
                    // Feature not supported by this parser.
                }
                factory.setExpandEntityReferences(false);
                final Document doc = factory.newDocumentBuilder()
                        .parse(new ByteArrayInputStream(data.getBytes()));
                if (null != doc) {
                    dataAsElement = doc.getDocumentElement();
                    retVal = dataAsElement;
                }
            } catch (final Throwable t) {
                // Could not parse as an xml doc.
            }
        }

        return retVal;
    }

    /**
     * Gets the first value of the specified tag name.
     *
     * @param tagName Tag name to lookup within the data element.
     * @return Value of the data.
     */
    public String getFirstValueFromData(final String tagName) {
        // An empty string is returned when there is no parsed data or no matching tag.
        String retVal = "";

        final Element dataElement = getDataAsElement();
        if (null == dataElement) {
            return retVal;
        }

        // Matches elements at any depth below the root in document order, and only the first match
        // is used.
        final NodeList tags = dataElement.getElementsByTagName(tagName);

        if ((null != tags) && (tags.getLength() > 0)) {
            final Node nodeData = tags.item(0);

            switch (nodeData.getNodeType()) {
                case Node.TEXT_NODE:
                    retVal = nodeData.getNodeValue();
                    break;

                // For <name>Bob</name> the first child is the text node, so the result is Bob; a
                // first child that is an element has a null value under DOM.
                case Node.ELEMENT_NODE:
                    if (nodeData.hasChildNodes()) {
                        final NodeList children = nodeData.getChildNodes();
                        final Node node = children.item(0);

                        retVal = node.getNodeValue();
                    } else {
                        // An element node's own value is null under DOM, so an empty tag such as
                        // <name/> yields null, not an empty string.
                        retVal = nodeData.getNodeValue();
                    }
                    break;

                default:
                    LogManager.logWarning("LiveMessage detected unsupported node type %d for node %s",
                            nodeData.getNodeType(), tagName);
                    retVal = nodeData.getNodeValue();
                    break;
            }
        }

        return retVal;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(final int category) {
        this.category = category;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(final boolean unread) {
        this.unread = unread;
    }

    public Date getSent() {
        return sent;
    }

    public void setSent(final Date sent) {
        this.sent = sent;
    }
}
