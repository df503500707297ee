// A user script of the DS8000 check tool test: tells the check which pair it saw.
logger.info("script saw " + remoteCopy.getSourceLun().getDevId());
