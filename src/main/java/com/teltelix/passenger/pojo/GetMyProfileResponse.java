/*
 * Read-only profile answer that WalletFragment parses with Gson from getProfile, treating errFlag
 * "0" as success and taking walletAmt from it. Every value is a String, the wallet amount
 * included.
 */
package com.teltelix.passenger.pojo;

public class GetMyProfileResponse
{
    private String errFlag, errNum, errMsg, email, phone, fName, lName, pPic, walletAmt;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getfName() {
        return fName;
    }

    public String getlName() {
        return lName;
    }

    public String getpPic() {
        return pPic;
    }

    public String getWalletAmt() {
        return walletAmt;
    }
}
