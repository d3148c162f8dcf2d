package com.drararix.dv;

import com.drararix.dv.util.ConfirmedError;

import java.util.ArrayList;

/*****************************************************************************************
 * IDataValidator - interface defining the contract of the Data Validator
 ****************************************************************************************/
public interface IDataValidator
{
    /************************************************************************************** 
     * getSourceDataProvider(): provides access to the private reference of 
     * sourceDataProvider class such that other reporting methods can use the
     * content of this variables.
     *************************************************************************************/
    public SourceDataProvider getSourceDataProvider();
    
    
    /************************************************************************************** 
     * getTargetDataProvider(): provides access to the private reference of 
     * targetDataProvider class such that other reporting methods can use the
     * content of this variables.
     ************************************************************************************/
    public TargetDataProvider getTargetDataProvider();
    
    
    /************************************************************************************** 
     * getConfirmedErrorsList(): provides access to the private reference of 
     * confirmedErrorList class such that other reporting methods can use the
     * content of this variables.
     *************************************************************************************/    
    public ArrayList<ConfirmedError> getConfirmedErrorsList();
}
