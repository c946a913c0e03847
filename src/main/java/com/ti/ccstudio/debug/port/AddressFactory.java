/*
 * Keeps one address width and builds every address from it, so zero, the largest address and
 * addresses parsed from strings or numbers all come out in the same address class for that width.
 */
package com.ti.ccstudio.debug.port;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.Addr64;

/**
 * Makes addresses of the given width: up to 32 bits as Addr32, wider ones as Addr64.
 */
public class AddressFactory implements IAddressFactory
{
  private final int addressSizeInBits;

  public AddressFactory(int addressSizeInBits_)
  {
    addressSizeInBits = addressSizeInBits_;
  }

  public IAddress getZero()
  {
    return createAddress(BigInteger.ZERO);
  }

  /** @return 2^bits - 1 */
  public IAddress getMax()
  {
    // For 22 bits: 1 shifted left by 22 is 4194304, and minus 1 gives 4194303, that is 0x3fffff.
    return createAddress(BigInteger.ONE.shiftLeft(addressSizeInBits).subtract(BigInteger.ONE));
  }

  public IAddress createAddress(String addr_)
  {
    // At exactly 32 bits Addr32 is still used.
    return addressSizeInBits > 32 ? new Addr64(addr_) : new Addr32(addr_);
  }

  public IAddress createAddress(String addr_, int radix_)
  {
    return addressSizeInBits > 32 ? new Addr64(addr_, radix_) : new Addr32(addr_, radix_);
  }

  public IAddress createAddress(BigInteger addr_)
  {
    return addressSizeInBits > 32 ? new Addr64(addr_) : new Addr32(addr_.longValue());
  }
}
