package com.dalvetra.utilities;

import com.teltelix.passenger.pubnu.pojo.ServicesDataClass;

/**
 * Hears which service was picked in the services list or dialog.
 */
public interface OnClickOfDoneButtonForService {
    void gotDefaultCheckedService(ServicesDataClass service);
}
