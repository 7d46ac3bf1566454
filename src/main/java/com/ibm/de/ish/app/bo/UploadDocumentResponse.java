/*
 * Groups a return code, return message and MetaInfoObject as private fields.
 */
package com.ibm.de.ish.app.bo;

public class UploadDocumentResponse
{
  private String   returnCode;
  private String   returnMessage;
  private MetaInfoObject metaInfoObject;
}
