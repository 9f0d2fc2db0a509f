/*
 * Implements Marshaller with an injected Spring Jaxb2Marshaller, writing objects to XML strings
 * and reading XML strings back into objects. setDataMarshaller must run before afterPropertiesSet,
 * which Spring calls after injection to turn on formatted output; with nothing injected it only
 * logs a warning.
 */
package com.norvovia.integration.jms;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.oxm.XmlMappingException;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.xml.sax.SAXParseException;

public class PayloadMarshaller implements InitializingBean, Marshaller {
	
	
	private static final Logger log = Logger.getLogger("PayloadMarshaller");
	
	Jaxb2Marshaller jaxbMarshaller;

    public void setDataMarshaller(Jaxb2Marshaller marshaller) {
        jaxbMarshaller = marshaller;
    }

    @Override
    public String marshal(Serializable reqData) {
    	// The StringWriter gathers the XML in memory so getWriter can return it as one string.
    	StreamResult result = new StreamResult( new StringWriter() );
        jaxbMarshaller.marshal( reqData, result );
        
        String xmlString = result.getWriter().toString();
        if (log.isDebugEnabled()){
        	log.debug("Marshalled "+reqData+" to "+xmlString);
        }
        return xmlString;
    }
    
    /**
     * Follows the cause chain to the first SAXParseException and logs its line and column, which
     * locate the error in the XML text; without one it logs nothing.
     */
    private void checkException(final Throwable e){
		if (e instanceof SAXParseException){
			SAXParseException sax = (SAXParseException)e;
			log.error("sax parse error.  line: "+sax.getLineNumber()+" column: "+sax.getColumnNumber()+" message: "+sax.getMessage()
					,sax);
		}else if (e.getCause() != null){
			checkException(e.getCause());
		}
	}
    @Override
    public Object unmarshal(final String respXml) {
    	
    	Source source = new StreamSource( new StringReader( respXml ) );
    	Object respObj;
    	try{
    		respObj = jaxbMarshaller.unmarshal( source );
    		if (log.isDebugEnabled()){
    			log.debug("Unmarshalled "+respXml+" to "+respObj);
            }
    	}catch(XmlMappingException e){
    		log.error(e.getMessage(),e);
    		checkException(e);
    		throw e;
    	}

    	
    
        return respObj;
    }
 

	@Override
	public void afterPropertiesSet() throws Exception {
		HashMap<String,Object> properties = new HashMap<String,Object>();
		// jaxb.formatted.output is the standard JAXB property for indented output.
		properties.put("jaxb.formatted.output", Boolean.TRUE);
		
		if (jaxbMarshaller != null) {
			jaxbMarshaller.setMarshallerProperties(properties);			
		} else {
			log.warn("no jaxbMarshaller is set, a marshaller must be provided");
		}
		
	}
}
