[playlist]
NumberOfEntries=2
File1=http://localhost:8089/v1/live/closed
Title1=Radio One (old server)
File2=http://localhost:8089/v1/live/radio1
Title2=Radio One
Version=2
