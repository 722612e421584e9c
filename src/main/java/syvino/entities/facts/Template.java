/*
 * Holds a fact template: its id, call-to-action type, image URL, and the template string that
 * Instance.getPopulatedText fills with tokens. Jackson maps each field to the JSON name in its
 * annotation.
 */
package syvino.entities.facts;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A fact template: template string, call-to-action type and image.
 *
 */
public class Template
{
    // Members

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("templateId")
    private int templateId;

    /**
     * In JSON this is called "actionType", not the field name.
     */
    @JsonProperty("actionType")
    private CallToActionType callToActionType;

    @JsonProperty("templateString")
    private String templateString;

    // Constructors

    public Template() {}

    /**
     * Leaves imageUrl null until setImageUrl is called.
     */
    public Template(int templateId, CallToActionType callToActionType, String templateString)
    {
        this.templateId = templateId;
        this.callToActionType = callToActionType;
        this.templateString = templateString;
    }

    // Public Methods

    public int getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(int templateId)
    {
        this.templateId = templateId;
    }

    public CallToActionType getCallToActionType()
    {
        return callToActionType;
    }

    public void setCallToActionType(CallToActionType callToActionType)
    {
        this.callToActionType = callToActionType;
    }

    /**
     * This string is the format pattern that Instance passes to StringUtil.format together with
     * its tokens.
     */
    public String getTemplateString()
    {
        return templateString;
    }

    public void setTemplateString(String templateString)
    {
        this.templateString = templateString;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
}
