1 image
data/battle/s3
3 frames
0,0,0,0
0,0,0,0
0,0,32,32
5 sequences
0,1,2,6
0,1,2,6
0,1,2,6
0,1,2,6
0,1,2,6
