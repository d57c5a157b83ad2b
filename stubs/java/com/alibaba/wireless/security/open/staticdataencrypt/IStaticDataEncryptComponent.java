// Stands in for the security guard's static data encryption component.
package com.alibaba.wireless.security.open.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int mode, String data, String keyIndex, String masterKey);
}
