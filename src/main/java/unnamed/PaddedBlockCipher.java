/*
 * Block cipher mode that buffers input in a one-block buffer, transforms full blocks as they
 * arrive, and adds or strips padding in doFinal. init must run first to set the direction and
 * initialise the inner Transform. processBytes then streams data, and doFinal writes the final
 * block or blocks and resets. processBytes always keeps at least one whole block unprocessed, so
 * during decryption the padded last block is still in the buffer when doFinal runs.
 */
package unnamed;

public final class PaddedBlockCipher extends BlockCipher {
  public CipherPadding padding;
  public PaddedBlockCipher(Transform trans) {
    this(trans,new CipherPadding());
  }
  private PaddedBlockCipher(Transform cipher,CipherPadding padding) {
    this.cipher=cipher;
    this.padding=padding;
    buf=new byte[cipher.getBlockSize()];
    bufOff=0;
  }
  @Override
  public final int getUpdateOutputSize(int len) {
    int total=len+bufOff;
    int leftOver=total%buf.length;
    return (leftOver==0)?(total-buf.length):(total-leftOver);
  }
  @Override
  public final int doFinal(byte[] out,int outOff) throws InvalidCipherDataException {
    int bytesWritten=0;
    int blockSize=cipher.getBlockSize();

    if(forEncryption) {
      // Perform the necessary padding and process it
      if(bufOff==blockSize) {
        if((outOff+(2*blockSize))>out.length) {
          reset();
          throw new BufferLengthException("output buffer too short");
        }

        bytesWritten+=cipher.transform(buf,0,out,outOff);
        bufOff=0;
      }
      padding.addPadding(buf,bufOff);
      bytesWritten+=cipher.transform(buf,0,out,outOff+bytesWritten);
      reset();
    } else {
      if(bufOff!=blockSize) {
        reset();
        throw new BufferLengthException("last block incomplete in decryption");
      }

      bytesWritten=cipher.transform(buf,0,buf,0);
      bufOff=0;
      try {
        // Padding bytes are subtracted from the block length; reset still runs if padCount throws.
        bytesWritten-=padding.padCount(buf);
        System.arraycopy(buf,0,out,outOff,bytesWritten);
      } finally {
        reset();
      }
    }
    return bytesWritten;
  }
  @Override
  public final int processBytes(byte[] usrd,int usrdOff,int usrdLen,byte[] out,int outOff) {
    if(usrdLen<0) {
      throw new IllegalArgumentException("Can't have a negative input length!");
    }

    int blockSize=getBlockSize();
    int requiredLength=getUpdateOutputSize(usrdLen);
    if((requiredLength>0)&&((requiredLength+outOff)>out.length)) {
      throw new BufferLengthException("output buffer too short");
    }
    int resultLen=0;
    int available=buf.length-bufOff;
    if(usrdLen>available) {
      System.arraycopy(usrd,usrdOff,buf,bufOff,available);

      resultLen+=cipher.transform(buf,0,out,outOff);
      bufOff=0;
      usrdLen-=available;
      usrdOff+=available;
      // Using > rather than >= leaves an exactly full final block in buf for doFinal.
      while(usrdLen>buf.length) {
        resultLen+=cipher.transform(usrd,usrdOff,out,outOff+resultLen);
        usrdLen-=blockSize;
        usrdOff+=blockSize;
      }
    }
    System.arraycopy(usrd,usrdOff,buf,bufOff,usrdLen);
    bufOff+=usrdLen;
    return resultLen;
  }
  @Override
  public final void init(boolean encrypt,Callback params) {
    forEncryption=encrypt;
    reset();
    // For a holder, the inner transform receives wrappedParams; the holder's Sha1Random is created
    // first.
    if(params instanceof CipherParamsHolder) {
      CipherParamsHolder ph=(CipherParamsHolder)params;
      ph.getCachedParams();
      cipher.init(encrypt,ph.wrappedParams);
    } else {
      cipher.init(encrypt,params);
    }
  }
  @Override
  public final int getOutputSize(int len) {
    int total=len+bufOff;
    int leftOver=total%buf.length;
    if(leftOver==0) {
      if(forEncryption) {
        return total+buf.length;
      }
      return total;
    } else return total-leftOver+buf.length;
  }
} // class PaddedBlockCipher
