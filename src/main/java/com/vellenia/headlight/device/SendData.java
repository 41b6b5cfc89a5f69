/*
 * Builds outgoing command frames as hex text: "AA", the tag, the content padded on the right with
 * zeros to 16 characters, then "FF". For example, tag F9 with content 00 gives
 * AAF90000000000000000FF.
 */
package com.vellenia.headlight.device;

public class SendData {

    private String topString = "AA";
    private String tagString;
    private String contentStr;
    private String endString = "FF";

    public SendData(String tagString){
        this.tagString = tagString;
    }

    public String getSendCmd(){
        StringBuffer buffer = new StringBuffer(topString).append(tagString).append(contentStr).append(endString);

        return buffer.toString();
    }

    /**
     * Content of 16 or more characters is kept whole. If this is never called, getSendCmd appends
     * the text "null" in place of the content.
     */
    public void setContentStr(String content){
        this.contentStr = content;
        int length = contentStr.length();
        if (contentStr.length()<16){
            for (int i=0;i<16-length;i++){
                contentStr = contentStr+"0";
            }
        }
    }
}
