/*
 * Holds the five optional parts of a service: ServiceName, Scope, ServiceOption, Container and
 * MsgName. During parsing, createChild creates the matching child, stores it in its field and
 * returns it so the parser can fill it. printValue writes the same fields back in the same order.
 * equals and hashCode use all five fields. matches treats fields left unset on the receiver as
 * wildcards when testing another instance.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.util.Objects;

import org.xml.sax.SAXException;

public class ServiceType
    extends EbicsElement
{
   private static final long serialVersionUID = 1L;

   protected ServiceNameStringType serviceName;
   protected ScopeStringType scope;
   protected ServiceOptionStringType serviceOption;
   protected ContainerFlagType container;
   protected MessageType msgName;

   public ServiceNameStringType getServiceName() {
      return serviceName;
   }

   public void setServiceName(ServiceNameStringType serviceName) {
      this.serviceName = serviceName;
   }

   public ScopeStringType getScope() {
      return scope;
   }

   public void setScope(ScopeStringType scope) {
      this.scope = scope;
   }

   public ServiceOptionStringType getServiceOption() {
      return serviceOption;
   }

   public void setServiceOption(ServiceOptionStringType serviceOption) {
      this.serviceOption = serviceOption;
   }

   public ContainerFlagType getContainer() {
      return container;
   }

   public void setContainer(ContainerFlagType container) {
      this.container = container;
   }

   public MessageType getMsgName() {
      return msgName;
   }

   public void setMsgName(MessageType value) {
      this.msgName = value;
   }

   /**
    * A name is accepted only in the parent's namespace and only if the parser allows that
    * position. The index passed to allowChild follows the order printValue writes the children, 0
    * to 4. The new child is stored before it is returned, so the field holds the object the parser
    * goes on to fill. Any other element yields null.
    */
   @Override
   protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name)
      throws SAXException
   {
      if (parser.isParentUri(uri)) {
         if ("ServiceName".equals(localName) && parser.allowChild(0))
            return serviceName = new ServiceNameStringType();

         if ("Scope".equals(localName) && parser.allowChild(-1, 1))
            return scope = new ScopeStringType();

         if ("ServiceOption".equals(localName) && parser.allowChild(-1, 2))
            return serviceOption = new ServiceOptionStringType();

         if ("Container".equals(localName) && parser.allowChild(-1, 3))
            return container = new ContainerFlagType();

         if ("MsgName".equals(localName) && parser.allowChild(-1, 4))
            return msgName = new MessageType();
      }

      return null;
   }

   @Override
   protected void printValue(EbicsPrintStream ps) {
      // Written in the same order as the indices used in createChild.
      ps.printElement(null, "ServiceName", serviceName);
      ps.printElement(null, "Scope", scope);
      ps.printElement(null, "ServiceOption", serviceOption);
      ps.printElement(null, "Container", container);
      ps.printElement(null, "MsgName", msgName);
   }

   @Override
   public boolean equals(Object _o) {
      if (! (_o instanceof ServiceType))
         return false;

      ServiceType o = (ServiceType)_o;

      return
         Objects.equals(serviceName, o.serviceName) &&
         Objects.equals(scope, o.scope) &&
         Objects.equals(serviceOption, o.serviceOption) &&
         Objects.equals(container, o.container) &&
         Objects.equals(msgName, o.msgName);
   }

   /**
    * Combines the same five fields as equals in a 31-based polynomial, with each null field
    * counted as 0, so equal instances hash alike.
    */
   @Override
   public int hashCode() {
      int toReturn = (serviceName != null ? (serviceName.hashCode()) : 0);
      toReturn = toReturn * 31 + (scope != null ? (scope.hashCode()) : 0);
      toReturn = toReturn * 31 + (serviceOption != null ? (serviceOption.hashCode()) : 0);
      toReturn = toReturn * 31 + (container != null ? (container.hashCode()) : 0);
      toReturn = toReturn * 31 + (msgName != null ? (msgName.hashCode()) : 0);
      return toReturn;
   }

   /**
    * This test is asymmetric. A field that is null here matches anything in rst, while a set field
    * must equal rst's field. For example, an instance with only serviceName set matches every rst
    * with that service name, whatever its other fields hold. rst is dereferenced as soon as any
    * field here is set, so it must then be non-null.
    */
   public boolean matches(ServiceType rst) {
      return
         (serviceName == null || serviceName.equals(rst.serviceName)) &&
         (scope == null || scope.equals(rst.scope)) &&
         (serviceOption == null || serviceOption.equals(rst.serviceOption)) &&
         (container == null || container.equals(rst.container)) &&
         (msgName == null || msgName.equals(rst.msgName));
   }
}
