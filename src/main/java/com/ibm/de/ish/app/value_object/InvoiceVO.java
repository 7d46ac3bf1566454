/*
 * Collects two barcode strings, one starting with "eA" and one with "eP", into one invoice record.
 * setBC is the only entry point: it validates the prefix, the version digit at index 2, the length
 * and, for eP, the page number, then passes the string to setEA or setEP. The first barcode
 * accepted fixes the version and, for some versions, a reference and invoice number. The second is
 * accepted only if bcsMatch pairs it with the first, which sets isComplete; either barcode may
 * come first.
 */
package com.ibm.de.ish.app.value_object;

import java.util.ArrayList;

public class InvoiceVO
{
   private static final int eAv1 = 1;
   public static final int eAv2 = 2;
   public static final int eAv3 = 3;

   private static final int ePv2 = 2;
   private static final int ePv3 = 3;
   private static final int ePv4 = 4;

   private String eA;
   private int eAVersion;

   private String eP;
   private int ePVersion;

   /**
    * Exact eP lengths per version; isEpLengthCorrect enforces them, which keeps the fixed-position
    * substrings taken from an eP in range.
    */
   private final int epV2Length = 83;
   private final int epV3Length = 97;
   private final int epV4Length = 89;

   private final String acceptedEpPageNo = "001";

   private final ArrayList<Integer> knownEpVersions = new ArrayList<Integer>() {
      private static final long serialVersionUID = -7021851267074250781L;

      {
         add(ePv2);
         add(ePv3);
         add(ePv4);
      }
   };

   private final ArrayList<Integer> knownEaVersions = new ArrayList<Integer>() {
      private static final long serialVersionUID = -1742921086303482842L;

      {
         add(eAv1);
         add(eAv2);
         add(eAv3);
      }
   };

   private int rowId;


   /**
    * Becomes true only when a matching second barcode is stored; nothing sets it back to false.
    */
   private boolean isComplete;

   private String bcRef;
   private String invoiceNo;

   public static final String EA_PREFIX = "eA";
   public static final String EP_PREFIX = "eP";

   /**
    * Empty strings, not null, mark the barcodes, reference and invoice number as unset; setEA and
    * setEP test for "" to tell a first scan from a second.
    */
   public InvoiceVO() {
      this.eA = new String();
      this.eAVersion =0;
      this.eP = new String();
      this.ePVersion =0;
      this.bcRef = new String();
      this.invoiceNo =new String();
      this.isComplete =false;
   }

   public boolean isComplete() {
      return isComplete;
   }

   public String geteA() {
      return eA;
   }

   public String geteP() {
      return eP;
   }

   public int getRowId() {
      return rowId;
   }

   public void setRowId(int rowId) {
      this.rowId = rowId;
   }

   public String getInvoiceNo() {
      return invoiceNo;
   }

   /**
    * Returns false and changes nothing when bc fits neither format or does not pair with the
    * barcode already held, for example a second valid eA while no eP is set. bc must not be null.
    */
   public boolean setBC(String bc){
      boolean isValid = false;
      if (isValidEA(bc)) {
        isValid = setEA(bc);
      }else if (isValidEP(bc)) {
        isValid = setEP(bc);
      }
      return isValid;
   }

   /**
    * The minimum lengths cover the fields read later: v3 needs 12 characters for the invoice
    * number at 6–11, v2 needs 10 for the reference at 6–9. Example: "eA2ab1234" has 9 characters
    * and is rejected.
    */
   private boolean isValidEA(String bc) {
      if (!bc.startsWith(EA_PREFIX) || !hasVersionDigit(bc)) {
         return false;
      }
      int version = readBCVersionFromBC(bc);
      return knownEaVersions.contains(version)
          && bc.length() >= (version == eAv3 ? 12 : version == eAv2 ? 10 : 3);
   }

   /**
    * The && chain stops early, so isEpPageNoAllowed runs only after the exact length is confirmed,
    * keeping its substrings in range.
    */
   private boolean isValidEP(String bc) {
      return bc.startsWith(EP_PREFIX)
          && hasVersionDigit(bc)
          && knownEpVersions.contains(readBCVersionFromBC(bc))
          && isEpLengthCorrect(bc)
          && isEpPageNoAllowed(bc);
   }

   /**
    * First branch: no barcode yet, so this eA sets the version, reference and invoice number.
    * Second branch: an eP is held and pairs with this eA, and the values already read from the eP
    * are kept.
    */
   private boolean setEA(String eA){
      boolean isValid = true;
      if (this.eA.equals("") && this.eP.equals("")) {
         this.eA = eA;
         setEAVersionFromBC(eA);
         setBcRef(readBCRefFromBC(eA));
         setInvoiceNo(readInvoiceNoFromBC(eA));
      } else if(!this.eP.equals("") && bcsMatch(eA)) {
          this.eA = eA;
          setEAVersionFromBC(eA);
          isComplete =true;
      } else {
         isValid = false;
      }
      return isValid;
   }

   /**
    * When this eP completes a pair, the invoice number is read from it only if the eA supplied
    * none, as an eA v1 or v2 does.
    */
   private boolean setEP(String eP){
      boolean isValid = true;
      if (this.eA.equals("") && this.eP.equals("")) {
         this.eP = eP;
         setEPVersionFromBC(eP);
         setBcRef(readBCRefFromBC(eP));
         setInvoiceNo(readInvoiceNoFromBC(eP));
      } else if(!this.eA.equals("") && bcsMatch(eP)) {
          this.eP = eP;
          setEPVersionFromBC(eP);
          if(invoiceNo.equalsIgnoreCase("")){ // the eA barcode carried no invoice number
            setInvoiceNo(readInvoiceNoFromBC(eP));
          }
          isComplete =true;
      } else {
         isValid = false;
      }
      return isValid;
   }

   private void setInvoiceNo(String invoiceNo) {
      this.invoiceNo = invoiceNo;
   }

   private void setBcRef(String bcRef) {
      this.bcRef = bcRef;
   }


   // the second barcode must have the version paired with the first one and, where available, the same reference or invoice number
   private boolean bcsMatch(String bc) {
      boolean isMatching = true;
      // The version of whichever barcode came first decides the check: eA v1 pairs with eP v2 on
      // version alone, eA v2 with eP v3 plus an equal reference, eA v3 with eP v4 plus an equal
      // invoice number.
      if (eAVersion !=0 ) {
         switch (eAVersion) {
            case eAv1 :
               isMatching = readBCVersionFromBC(bc) == ePv2; break;
            case eAv2 :
               isMatching = readBCVersionFromBC(bc) == ePv3 && bcsMatchByRef(bc); break;
            case eAv3 :
               isMatching = readBCVersionFromBC(bc) == ePv4 && bcsMatchByInvNo(bc); break;
            default: isMatching = false;
         }
      } else if(ePVersion != 0) {
         switch (ePVersion) {
            case ePv2 :
               isMatching = readBCVersionFromBC(bc) == eAv1; break;
            case ePv3 :
               isMatching = readBCVersionFromBC(bc) == eAv2 && bcsMatchByRef(bc); break;
            case ePv4 :
               isMatching = readBCVersionFromBC(bc) == eAv3 && bcsMatchByInvNo(bc); break;
            default: isMatching = false;
         }
      } else {
         isMatching = false;
      }
      return isMatching;
   }

   private boolean bcsMatchByInvNo(String bc) {
      return readInvoiceNoFromBC(bc).equals(invoiceNo);
   }

   private boolean bcsMatchByRef(String bc) {
      return readBCRefFromBC(bc).equals(bcRef);
   }

   private String readInvoiceNoFromBC(String bc) {
      // eP v4 gives characters 83–88, the last six of its 89. eP v3 gives characters 87–96, the
      // last ten of its 97. eA v3 gives characters 6–11; isValidEA ensures the eA is long enough.
      // All other versions give "".
      return bc.startsWith(EP_PREFIX) && readBCVersionFromBC(bc) == ePv4 ? bc.substring(epV3Length - 14, epV4Length)
                                                                         : bc.startsWith(EP_PREFIX) && readBCVersionFromBC(bc) == ePv3 ? bc.substring(epV3Length - 10, epV3Length)
                                                                                                                                       : bc.startsWith(EA_PREFIX) && readBCVersionFromBC(bc) == eAv3 ? bc.substring(6,12)
                                                                                                                                                                                                     : "";
   }

   /**
    * The reference is four characters: 6–9 of an eA v2, 3–6 of an eP v3, the two versions
    * bcsMatchByRef compares.
    */
   private String readBCRefFromBC(String bc) {
      return bc.startsWith(EA_PREFIX) && readBCVersionFromBC(bc) == eAv2 ? bc.substring(6,10)
                                                                         : bc.startsWith(EP_PREFIX) && readBCVersionFromBC(bc) == ePv3 ? bc.substring(3,7)
                                                                                                                                       : "";
   }

   // readBCVersionFromBC can read a version only from a digit at index 2
   private static boolean hasVersionDigit(String bc) {
      return bc.length() > 2 && Character.isDigit(bc.charAt(2));
   }

   /**
    * Only the one character at index 2 is read, so versions range 0–9; a non-digit makes
    * Integer.parseInt throw NumberFormatException, and a string shorter than three characters
    * makes charAt throw.
    */
   public static Integer readBCVersionFromBC(String bc) {
      String versionChar = String.valueOf(bc.charAt(2));
      Integer version = Integer.parseInt(versionChar);
      return version;
   }

   private boolean setEPVersionFromBC(String eP) {
      boolean isKnownVersion = true;
      Integer version = readBCVersionFromBC(eP);
      if (knownEpVersions.contains(version)) {
         ePVersion = version;
      } else {
         ePVersion = -1;
         isKnownVersion = false;
      }
      return isKnownVersion;
   }

   private boolean setEAVersionFromBC(String eA) {
      boolean isKnownVersion = true;
      Integer version = readBCVersionFromBC(eA);
      if (knownEaVersions.contains(version)) {
         eAVersion = version;
      } else {
         eAVersion = -1;
         isKnownVersion = false;
      }
      return isKnownVersion;
   }

   private boolean isEpLengthCorrect(String eP) {
      boolean isCorrect = true;
      if (readBCVersionFromBC(eP) == 4) {
         if(eP.length() != epV4Length) {
            isCorrect = false;
         }
      } else if (readBCVersionFromBC(eP) == 3) {
         if(eP.length() != epV3Length) {
            isCorrect = false;
         }
      } else if (readBCVersionFromBC(eP) == 2) {
         if(eP.length() != epV2Length) {
            isCorrect = false;
         }
      } else {
         isCorrect = false;
      }
      return isCorrect;
   }

   // only the first page of an eP barcode is accepted
   public boolean isEpPageNoAllowed(String eP) {
        // The page number is characters 80–82 for v4, 84–86 for v3 and the last three for v2.
        // Example: a 97-character v3 barcode is checked at substring(84, 87), just before its
        // invoice number at 87–96.
        return readBCVersionFromBC(eP) == ePv4 ? eP.substring(epV4Length - 9, epV4Length - 6).equals(acceptedEpPageNo) :
               readBCVersionFromBC(eP) == ePv3 ? eP.substring(epV3Length - 13, epV3Length - 10).equals(acceptedEpPageNo) :
               readBCVersionFromBC(eP) == ePv2 ? eP.endsWith(acceptedEpPageNo) : false;
   }

}
